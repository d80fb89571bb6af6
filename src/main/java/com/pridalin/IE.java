package com.pridalin;

/**
 * Declares no members.
 */
public class IE
{
}
