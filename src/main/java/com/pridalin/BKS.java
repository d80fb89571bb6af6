package com.pridalin;

/**
 * Package-private class with only an empty constructor.
 */
class BKS
{

    BKS()
    {
    }
}
