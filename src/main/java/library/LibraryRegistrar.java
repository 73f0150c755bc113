/*
 * Builds component definitions that supply a LibraryVersion: either a fixed name and version, or
 * one computed from a Context when the container builds it.
 */
package library;

import android.content.Context;

import components.ComponentBuilder;
import components.ComponentContainer;
import components.Dependency;

/**
 * Builds components that report the version of a library.
 *
 */
public class LibraryRegistrar
{
    public static ComponentBuilder<?> createComponent( String library, String version)
    {
        // The version object is created right away and registered as a ready instance.
        return ComponentBuilder.ofInstance(LibraryVersion.create(library, version), LibraryVersion.class);
    }
    
    public static ComponentBuilder<?> createContextComponent( String library, VersionProvider<Context> provider )
    {
        // Declaring Context as a dependency lets the container hand it to the factory.
        return ComponentBuilder.builder(LibraryVersion.class)
                .add( Dependency.of(Context.class))
                .factory( container->{
                    return resolveVersion( library, provider, container );
                }).build();
    }
    
    private static LibraryVersion resolveVersion( String library, VersionProvider<Context> provider, ComponentContainer container ) {
        // Fetched from the container at build time and passed to the provider, whose string
        // becomes the version.
        Context context = (Context)container.get(Context.class);
        return LibraryVersion.create(library, provider.resolve( context ));
    }
    
    public interface VersionProvider<T>
    {
        String resolve( T value );
    }
}
