/*
 * Plain holder for a note's id, visibility, title and details.
 */
package com.cyvivia.project.fitsmart.utils;

public class StructNote {

    public int id;
    public String visibility;
    public String title;
    public String details;
}
