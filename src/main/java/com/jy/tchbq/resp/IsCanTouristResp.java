/*
 * Holds a single public integer, is_shield, with no logic attached.
 */
package com.jy.tchbq.resp;

public class IsCanTouristResp {

    public int is_shield;
}
