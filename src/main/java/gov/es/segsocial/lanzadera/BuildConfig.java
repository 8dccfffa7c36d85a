package gov.es.segsocial.lanzadera;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
