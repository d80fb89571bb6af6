package com.pridalin;

public class BR
{

    public BR()
    {
    }
    /**
     * Binding id zero, the id for all bound properties.
     */
    public static final int _all = 0;
}
