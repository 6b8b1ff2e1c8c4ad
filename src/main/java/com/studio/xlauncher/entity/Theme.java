package com.studio.xlauncher.entity;

/**
 * Online theme from the backend (Gson, field names are the JSON keys). xt_url is the plugin
 * download address, xt_preview the preview image, xt_filename the plugin's file name under
 * Constant.PLUGIN_DIR.
 */
public class Theme {
    private String xt_name;
    private String xt_url;
    private String xt_preview;
    private String xt_filename;

    public String getXt_name() {
        return xt_name;
    }

    public String getXt_url() {
        return xt_url;
    }

    public String getXt_preview() {
        return xt_preview;
    }

    public String getXt_filename() {
        return xt_filename;
    }

    @Override
    public String toString() {
        return "Theme{" +
                "xt_name='" + xt_name + '\'' +
                ", xt_url='" + xt_url + '\'' +
                ", xt_preview='" + xt_preview + '\'' +
                ", xt_filename='" + xt_filename + '\'' +
                '}';
    }
}
