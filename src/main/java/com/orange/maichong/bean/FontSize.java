/*
 * Three reader font sizes with a two-way mapping to stored strings; FONTSIZE_DATA names the key
 * under which that string is kept.
 */
package com.orange.maichong.bean;

public enum FontSize {
    SMALL,NORMAL,LARGER;

    public static final String FONTSIZE_DATA = "article_font_size";

    /**
     * A null type falls through to "fontNormal", the same as NORMAL.
     */
    public static String getValue(FontSize type) {
        if(type == SMALL){
            return "fontSmall";
        }else if (type == LARGER){
            return "fontLarge";
        }else{
            return "fontNormal";
        }
    }

    /**
     * Inverse of getValue. Null or any unknown string falls back to NORMAL, so
     * getType(getValue(x)) returns x for all three values.
     */
    public static FontSize getType(String value){
        if(value == null){
            return NORMAL;
        }
        switch(value){
            case "fontSmall":
                return SMALL;
            case "fontLarge":
                return LARGER;
            default:
                return NORMAL;
        }
    }
}
