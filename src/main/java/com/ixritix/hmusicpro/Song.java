/*
 * Holds one track's stream location and the title shown in the list.
 */
package com.ixritix.hmusicpro;

public class Song {
    public String Path;
    public String Title;
    public Song(String path, String title){
        this.Path = path;
        this.Title = title;
    }
}
