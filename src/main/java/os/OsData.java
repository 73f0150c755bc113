/*
 * Immutable record of the operating system's release name, code name and a rooted flag, compared,
 * hashed and printed over all three.
 */
package os;

/**
 * Datos del Sistema Operativo.
 *
 */
final class OsData extends SystemData.OsInfo
{
   // Versión del Sistema Operativo.
   private final String osRelease;
   // Nombre en Clave del Sistema Operativo.
   private final String osCodeName;
   // Verdadero: Está rooteado / Falso: En caso contrario.
   private final boolean rooted;

    OsData( String releaseName, String codeName, boolean isRooted)
    {
        // Nulls are rejected up front; the messages name the fields, not the parameters.
        if ( releaseName == null )
        {
            throw new NullPointerException( "Null osRelease" );
        }
        this.osRelease = releaseName;
        if ( codeName == null )
        {
            throw new NullPointerException( "Null osCodeName" );
        }
        this.osCodeName = codeName;
        this.rooted = isRooted;
    }

    @Override public boolean isRooted( ) { return this.rooted; }

    @Override public String getOsCodeName( )
    {
        return this.osCodeName;
    }

    @Override public String getOsRelease( )
    {
        return this.osRelease;
    }

    @Override public boolean equals( Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        // Any SystemData.OsInfo with the same three values counts as equal, whatever its class.
        if ( obj instanceof SystemData.OsInfo )
        {
            SystemData.OsInfo l_oCompare = ( SystemData.OsInfo ) obj;
            // Comparar si los datos son iguales
            return this.osRelease.equals( l_oCompare.getOsRelease( ) ) && this.osCodeName.equals(
                    l_oCompare.getOsCodeName( ) ) && this.rooted == l_oCompare.isRooted( );
        }
        return false;
    }

    @Override public int hashCode( )
    {
        // Same multiply-then-XOR scheme as LibraryVersionData; 1231 and 1237 are the values
        // Boolean.hashCode gives for true and false.
        int h = 1;
        h *= 1000003;
        h ^= this.osRelease.hashCode( );
        h *= 1000003;
        h ^= this.osCodeName.hashCode( );
        h *= 1000003;
        h ^= this.rooted ? 1231 : 1237;
        return h;
    }

    @Override public String toString( )
    {
        // Prints the fields under their stored names, with isRooted for the flag.
        return "OsData{" + "osRelease=" + this.osRelease + ", osCodeName=" + this.osCodeName + ", isRooted=" + this.rooted + "}";
    }
}
