package com.lwkandroid.imagepicker.data;

/**
 * How many pictures one pick returns.
 */
public enum ImagePickType
{
    /**
     * One picture per pick.
     */
    SINGLE
}
