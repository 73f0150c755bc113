package library;

import versioning.LibraryVersionHolder;

/**
 * Obtiene la versión de una biblioteca opcional, o null si no está disponible.
 */
public final class LibraryVersions
{
    /**
     * Returns null when the holder class is missing at runtime, which raises NoClassDefFoundError,
     * not an exception.
     */
    public static String getVersionInfo()
    {
        try
        {
            return LibraryVersionHolder.versionInfo.toString( );
        }
        catch( NoClassDefFoundError e )
        {
            return null;
        }
    }
}
