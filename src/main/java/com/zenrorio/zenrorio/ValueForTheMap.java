/*
 * A serializable record of two long times and a refresh flag, which start at zero and false.
 */
package com.zenrorio.zenrorio;

import java.io.Serializable;

public class ValueForTheMap implements Serializable {
                public long oldTime = 0;
                public long presentTime = 0;
                public boolean allowRefreshFlag =false;


}
