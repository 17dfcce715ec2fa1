/*
 * Declares only an authority string constant and no other state.
 */
package com.drataro.global;

public class MutiAccQueryInfoStruct

{
            public final static String AUTHORITY = "com.drataro.global.mutiAccQueryInfoStruct";

}
