package es.privitor.seguridadsocial.base.application;

import es.privitor.libraries.application.AtlApplication;

/**
 * Clase de Application base de la aplicación base
 * 
 */
public class SeguridadsocialApplication extends AtlApplication
{
    
}
