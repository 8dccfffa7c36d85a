package es.privitor.seguridadsocial.comun.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado AES de los datos guardados en el terminal. La clave (128 bits) sale del SHA-256 de la
 * semilla (el identificador del dispositivo); el texto cifrado es el vector inicial aleatorio
 * seguido del cifrado AES/CBC, en Base64.
 */
public class EncodeDecodeAES {

	private static final String ALGORITMO = "AES/CBC/PKCS5Padding";

	public static String encrypt(String seed, String text) throws Exception {
		// A new random IV per call, so the same text never encrypts the same way twice.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.ENCRYPT_MODE, clave(seed), new IvParameterSpec(iv));
		byte[] cifrado = cipher.doFinal(text.getBytes("UTF-8"));
		byte[] resultado = Arrays.copyOf(iv, iv.length + cifrado.length);
		System.arraycopy(cifrado, 0, resultado, iv.length, cifrado.length);
		// decrypt must decode with the same NO_WRAP flag.
		return Base64.encodeToString(resultado, Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] datos = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		// The first 16 bytes are the IV, and input shorter than that throws.
		cipher.init(Cipher.DECRYPT_MODE, clave(seed), new IvParameterSpec(datos, 0, 16));
		return new String(cipher.doFinal(datos, 16, datos.length - 16), "UTF-8");
	}

	private static SecretKeySpec clave(String seed) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		// Only the first 16 of the 32 digest bytes are used, which gives AES-128.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
