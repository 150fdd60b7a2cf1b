/*
 * Lazily creates one shared instance of this stateless class on the first getInstance call.
 */
package com.zenrorio.zenrorio;

public class AutoCompleteFlag {

    private static AutoCompleteFlag flag = null;

    private AutoCompleteFlag() {}

    public static AutoCompleteFlag getInstance() {
        if(flag == null) {
            flag = new AutoCompleteFlag();
        }
        return flag;
    }
}
