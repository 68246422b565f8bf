/*
 * Builds string option lists: digits gives "0" to "3", and rangeFor gives every whole number
 * between bounds chosen by reader model.
 */
package com.drametix.tagaccess.bluetooth;

import com.drametix.tagaccess.config2.ReaderModel;

public class Choices {

    public static String[] digits(){
        int count = 4;
        String[] ret = new String[count];
        for(int x = 0; x < count; x++){
            ret[x] = String.valueOf(x);
        }
        return ret;
    }

    /**
     * Bounds are inclusive, so RP902 yields the 17 strings "11" to "27", RG760 yields 20, RG768
     * and HT730 yield 23, and any other model yields the single string "0".
     */
    public static String[] rangeFor(ReaderModel product){
        int start, end;
        switch(product){
            case RP902:
                start = 11;
                end = 27;
                break;
            case RG760:
                start = 11;
                end = 30;
                break;
            case RG768:
            case HT730:
                start = 11;
                end = 33;
                break;
            default:
                start = 0;
                end = 0;
                break;
        }

        int count = end - start + 1;

        String[] ret = new String[count];
        for(int x = 0; x < count; x++){
            ret[x] = String.valueOf(start + x);
        }

        return ret;
    }
}
