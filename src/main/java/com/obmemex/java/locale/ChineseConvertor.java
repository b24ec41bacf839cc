/*
 * Converts Chinese text character by character between two mapping strings loaded from a resource
 * bundle and treated as parallel tables, where the character at index i of one stands for the
 * character at index i of the other. Characters missing from the source table pass through
 * unchanged.
 */
package com.obmemex.java.locale;

import java.util.ResourceBundle;

/**
 * Chinese Character Converter<br />
 *     Character mappings are loaded from the resource bundle
 *     com.obmemex.java.locale.ChineseConvertor.dictionary
 */
public class ChineseConvertor
{
    /**
     * Both tables are read once, at class initialization, so a missing bundle or key makes the
     * class fail to load.
     */
    private final static String dictionaryFile = com.obmemex.java.locale.ChineseConvertor.class.getName() + ".dictionary";
    private final static String WORDS_CHS = ResourceBundle.getBundle(dictionaryFile).getString("wording.chs");
    private final static String WORDS_CHT = ResourceBundle.getBundle(dictionaryFile).getString("wording.cht");
    
    public static String toCHS(String nonSimplified)
    {
        if(nonSimplified == null || nonSimplified.length() <= 0)
            return nonSimplified;
        
        StringBuffer sb = new StringBuffer();
        for(int n=0; n<nonSimplified.length(); n++) {            
            // indexOf returns the first match, so a character listed twice maps through its first
            // position.
            int idx = ChineseConvertor.WORDS_CHT.indexOf(nonSimplified.charAt(n));
            if(idx > -1) {
                sb.append(ChineseConvertor.WORDS_CHS.charAt(idx));
            }
            else {                      
                sb.append(nonSimplified.charAt(n));
            }
        }
        
        return sb.toString();
    }
    
    public static String toCHT(String simplified)
    {
        StringBuffer sb = new StringBuffer();
        for(int n=0; n<simplified.length(); n++) {            
            int idx = ChineseConvertor.WORDS_CHS.indexOf(simplified.charAt(n));
            if(idx > -1) {
                sb.append(ChineseConvertor.WORDS_CHT.charAt(idx));
            }
            else {
                sb.append(simplified.charAt(n));
            }
        }
        
        return sb.toString();
    }
}
