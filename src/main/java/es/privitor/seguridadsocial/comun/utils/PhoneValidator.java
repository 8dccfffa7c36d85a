package es.privitor.seguridadsocial.comun.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matcher is kept in a field, so one instance must not be shared across threads.
 */
public class PhoneValidator {
	 
	private Pattern pattern;
	private Matcher matcher;
 
	/**
	 * Exactly nine digits with a leading 6 or 7 and no prefix or separators, e.g. "612345678"
	 * passes and "+34612345678" fails.
	 */
	private static final String PHONE_PATTERN = "[67]\\d{8}";
 
	public PhoneValidator(){
		  pattern = Pattern.compile(PHONE_PATTERN);
	}
	
	/**
	 * Validate a mobile phone number with regular expression
	 * 
	 * @param telefono
	 *            phone number for validation
	 * @return true valid phone number, false invalid phone number
	 */
	public boolean validate(final String telefono){
		  
		  // A null argument throws NullPointerException here; matches() requires the whole string
		  // to fit.
		  matcher = pattern.matcher(telefono);
		  return matcher.matches();
	}
	
	
}
