/*
 * Holds two int values fixed at construction and formats them as "first, second" using US locale
 * digits.
 */
package app.reader.model2;

import java.util.Locale;

public class IntPair {

    private int first;
    private int second;

    public IntPair(int x, int y){
        this.first = x;
        this.second = y;
    }

    public String toString(){
        return String.format(Locale.US, "%d, %d", first, second);
    }

}
