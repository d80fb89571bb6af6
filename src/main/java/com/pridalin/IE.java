package com.pridalin;

/**
 * TC's ".IE" shortcut starts it to edit a picked image (extras imageName and subject "editpic"):
 * PS does that work and reads imageName.
 */
public class IE extends PS
{
}
