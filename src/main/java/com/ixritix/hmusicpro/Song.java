package com.ixritix.hmusicpro;

/**
 * A track's stream location and its title shown in the list.
 */
public class Song {
    public String Path;
    public String Titles;
    public Song(String VPath, String VTitle){
        this.Path = VPath;
        this.Titles = VTitle;
    }
}
