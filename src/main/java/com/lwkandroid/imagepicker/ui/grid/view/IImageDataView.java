package com.lwkandroid.imagepicker.ui.grid.view;

/**
 * The picker grid as its cells see it.
 */
public interface IImageDataView
{
    /**
     * Opens the storage list (DiskActivity) to choose a picture from a folder.
     */
    void startDirSelect();
}
