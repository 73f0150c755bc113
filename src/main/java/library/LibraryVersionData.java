/*
 * Immutable value holding a library name and a version, with equality, hashing and text built from
 * both fields.
 */
package library;

import javax.annotation.Nonnull;

final class LibraryVersionData extends LibraryVersion
{
    private final String libraryName;
    private final String version;
    
    LibraryVersionData( String libraryName, String version )
    {
        // Both fields are checked for null here, so equals, hashCode and toString can use them
        // without further checks.
        if ( libraryName == null )
        {
            throw new NullPointerException( "Null libraryName" );
        }
        this.libraryName = libraryName;
        if ( version == null )
        {
            throw new NullPointerException( "Null version" );
        }
        this.version = version;
    }
    
    @Override
    @Nonnull
    public String getLibraryName( )
    {
        return this.libraryName;
    }
    
    @Override
    @Nonnull
    public String getVersion( )
    {
        return this.version;
    }
    
    @Override
    public boolean equals( Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        else if ( ! ( obj instanceof LibraryVersion ) )
        {
            // Any LibraryVersion with the same name and version counts as equal, not only this
            // class.
            return false;
        }
        else
        {
            LibraryVersion that = ( LibraryVersion ) obj;
            return this.libraryName.equals( that.getLibraryName() ) && this.version.equals( that.getVersion() );
        }
    }
    
    @Override
    public int hashCode( )
    {
        // Multiply-then-XOR over both fields with the constant 1000003, so objects that are equal
        // get the same hash.
        int h = 1;
        h *= 1000003;
        h ^= this.libraryName.hashCode();
        h *= 1000003;
        h ^= this.version.hashCode();
        return h;
    }
    
    @Override
    public String toString( )
    {
        return "LibraryVersion{" + "libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
