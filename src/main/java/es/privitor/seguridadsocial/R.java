package es.privitor.seguridadsocial;

public final class R {
    public static final class bool {
        public static final int isTablet=0x7f060000;
    }
    public static final class drawable {
        public static final int boton_cerrar=0x7f020003;
        public static final int cabecera_movil=0x7f02000a;
        public static final int cabecera_splash_tablet=0x7f02000b;
        public static final int ic_launcher=0x7f020063;
        public static final int logo_generico=0x7f020068;
        public static final int logo_menu=0x7f020069;
        public static final int splash_fondo_degradado=0x7f0200af;
        public static final int splash_logo=0x7f0200b0;
    }
    public static final class raw {
        public static final int seguridadsocial=0x7f040000;
    }
    public static final class string {
        public static final int APIKEY=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int cabecera_log_in=0x7f050016;
        public static final int cabecera_log_out=0x7f050017;
        public static final int cargando=0x7f05000c;
        public static final int comun_no=0x7f05000f;
        public static final int comun_reviseconexion=0x7f05000d;
        public static final int comun_si=0x7f05000e;
        public static final int comun_bienvenido=0x7f050010;
        public static final int desconectar_confirmacion=0x7f050041;
        public static final int error=0x7f05002e;
        public static final int indique_poblacion=0x7f050012;
        public static final int indique_provincia=0x7f050011;
        public static final int info=0x7f05002d;
        public static final int literal_error=0x7f05002f;
        public static final int literal_info=0x7f050030;
        public static final int location_provider_enable=0x7f050015;
        public static final int location_provider_message=0x7f050014;
        public static final int location_provider_title=0x7f050013;
        public static final int login_acceder=0x7f050002;
        public static final int login_registrar=0x7f050003;
        public static final int login_usuario=0x7f050004;
        public static final int login_contrasenya=0x7f050005;
        public static final int login_recordar=0x7f050006;
        public static final int login_no_estas=0x7f050007;
        public static final int login_titulo_acceder=0x7f050008;
        public static final int login_para_usar=0x7f050009;
        public static final int login_pista_no_dni=0x7f05000a;
        public static final int login_como_registrarse=0x7f05000b;
        public static final int registro1_validacion_tipo_obligatorio=0x7f050031;
        public static final int registro1_validacion_documento_obligatorio=0x7f050032;
        public static final int registro1_validacion_afiliacion_obligatorio=0x7f050033;
        public static final int registro1_validacion_nacimiento_obligatorio=0x7f050034;
        public static final int registro1_validacion_movil_obligatorio=0x7f050035;
        public static final int registro1_validacion_documento_longitud=0x7f050036;
        public static final int registro1_validacion_afiliacion_longitud=0x7f050037;
        public static final int registro2_validacion_pass_obligatorio=0x7f050038;
        public static final int registro2_validacion_repita_obligatorio=0x7f050039;
        public static final int registro2_validacion_pass_longitud=0x7f05003a;
        public static final int registro2_validacion_pass_longitud_maxima=0x7f05003c;
        public static final int registro2_validacion_repita_longitud=0x7f05003b;
        public static final int registro2_validacion_repita_longitud_maxima=0x7f05003d;
        public static final int registro3_validacion_clave_obligatorio=0x7f05003e;
        public static final int registro3_validacion_clave_longitud=0x7f05003f;
        public static final int registro3_validacion_clave_longitud_maxima=0x7f050040;
        public static final int registro_durante_movil=0x7f050019;
        public static final int registro_introduzca=0x7f050018;
        public static final int registro_documento=0x7f05001a;
        public static final int registro_hint_documento=0x7f05001b;
        public static final int registro_naf=0x7f05001d;
        public static final int registro_hint_naf=0x7f05001c;
        public static final int registro_fecha_nacimiento=0x7f05001e;
        public static final int registro_hint_nacimiento=0x7f05001f;
        public static final int registro_telefono=0x7f050020;
        public static final int registro_hint_telefono=0x7f050021;
        public static final int registro_repetir=0x7f050022;
        public static final int registro_pista=0x7f050023;
        public static final int registro_hint_pista=0x7f050024;
        public static final int registro_siguiente=0x7f050025;
        public static final int registro_puede_tardar=0x7f050026;
        public static final int registro_codigo=0x7f050027;
        public static final int registro_registrar=0x7f050028;
        public static final int registro_no_sms=0x7f050029;
        public static final int registro_como_registrar=0x7f05002a;
        public static final int registro_ir_a_sede=0x7f05002b;
        public static final int registro_url_como_registrar=0x7f05002c;
        public static final int salir_confirmacion=0x7f050042;
    }
}
