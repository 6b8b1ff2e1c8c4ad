/*
 * Holds the launcher's settings: start and task-copy flags, speed mock values, screensaver choice
 * and timing, home locking, floating view, auto start, a device string, image paths and version
 * values. Most fields are boxed and can be null, for example when the full constructor is given
 * nulls. init replaces each null with a default, so its boxed values can be unboxed afterwards.
 * Field initializers and init mostly agree on defaults, but several fields have no initializer and
 * only get a value from init.
 */
package com.studio.xlauncher.entity;

import android.text.TextUtils;

import com.studio.xlauncher.utils.SystemUtils;

public class Config {

    /**
     * Starts at 0L; init also turns a null id into 0L.
     */
    private Long id = 0L;

    private Boolean isFirstStart = true;
    private Boolean isTasksCopied = false;

    private Boolean isSpeedMock = false;
    private Integer speedOffset = DEFAULT_SPEED_OFFSET;

    /**
     * DEFAULT_SPEED_OFFSET and DEFAULT_SCREEN_SAVE_TIME feed both the field initializers and init,
     * so changing one here changes the default on both paths.
     */
    public static final int DEFAULT_SPEED_OFFSET = 70;
    public static final int DEFAULT_SPEED_MAX_DELT = 190;

    public static final int DEFAULT_SCREEN_SAVE_TIME = 15;

    private Integer maintainChoice = 0;

    private String activeKey = "";

    private String sign = "";

    private Integer screenSaveTime = DEFAULT_SCREEN_SAVE_TIME;

    /**
     * No initializer, so a new Config holds null here until init sets 0.
     */
    private Integer screenSaveId;

    /**
     * isLockHome, enableFloatView and enableAutoStart have no initializer; they stay null until
     * init sets them to false.
     */
    private Boolean isLockHome;

    private Boolean isPassThrough = true;

    private Boolean enableFloatView;

    private Boolean enableAutoStart;

    private Boolean enableMultiSample = true;

    /**
     * Starts null. init fills it from SystemUtils.getUu when it is null or empty, while the other
     * string fields are replaced only when null.
     */
    private String uu;

    /**
     * init restores this same literal only when the field is null; an empty string set by a caller
     * is kept.
     */
    private String factoryPwd = "666666";

    private Integer versionCode = 0;

    /**
     * Both start null, but init turns them into empty strings, so after init an unset path is ""
     * rather than null.
     */
    private String screenSaveImgPath;
    private String screenSaveOriginImgPath;

    /**
     * mockClickHome1 starts null and becomes 0 in init; enableMockClickHome2 starts null and
     * becomes false.
     */
    private Integer mockClickHome1;
    private Boolean enableMockClickHome2;

    private Integer skipVerCode = 0;

    public Config() {
    }

    /**
     * The parameter order differs from the field order (screenSaveId comes fourth, right after
     * isTasksCopied), so match arguments by name. Each value is stored as given and replaces the
     * field initializer, so a null argument leaves that field null until init runs.
     */
    public Config(Long id, Boolean isFirstStart, Boolean isTasksCopied, Integer screenSaveId, Boolean isSpeedMock, Integer speedOffset, Integer maintainChoice, String activeKey, String sign, Integer screenSaveTime, Boolean isLockHome, Boolean isPassThrough, Boolean enableFloatView, Boolean enableAutoStart, Boolean enableMultiSample,
                  String uu, String factoryPwd, Integer versionCode, String screenSaveImgPath, String screenSaveOriginImgPath, Integer mockClickHome1, Boolean enableMockClickHome2, Integer skipVerCode) {
        this.id = id;
        this.isFirstStart = isFirstStart;
        this.isTasksCopied = isTasksCopied;
        this.screenSaveId = screenSaveId;
        this.isSpeedMock = isSpeedMock;
        this.speedOffset = speedOffset;
        this.maintainChoice = maintainChoice;
        this.activeKey = activeKey;
        this.sign = sign;
        this.screenSaveTime = screenSaveTime;
        this.isLockHome = isLockHome;
        this.isPassThrough = isPassThrough;
        this.enableFloatView = enableFloatView;
        this.enableAutoStart = enableAutoStart;
        this.enableMultiSample = enableMultiSample;
        this.uu = uu;
        this.factoryPwd = factoryPwd;
        this.versionCode = versionCode;
        this.screenSaveImgPath = screenSaveImgPath;
        this.screenSaveOriginImgPath = screenSaveOriginImgPath;
        this.mockClickHome1 = mockClickHome1;
        this.enableMockClickHome2 = enableMockClickHome2;
        this.skipVerCode = skipVerCode;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIsFirstStart() {
        return this.isFirstStart;
    }

    public void setIsFirstStart(Boolean isFirstStart) {
        this.isFirstStart = isFirstStart;
    }

    public Boolean getIsTasksCopied() {
        return this.isTasksCopied;
    }

    public void setIsTasksCopied(Boolean isTasksCopied) {
        this.isTasksCopied = isTasksCopied;
    }

    public Integer getScreenSaveId() {
        return screenSaveId;
    }

    public void setScreenSaveId(Integer screenSaveId) {
        this.screenSaveId = screenSaveId;
    }

    public Boolean getIsSpeedMock() {
        return this.isSpeedMock;
    }

    public void setIsSpeedMock(Boolean speedMock) {
        isSpeedMock = speedMock;
    }

    public Integer getSpeedOffset() {
        return this.speedOffset;
    }

    public void setSpeedOffset(Integer speedOffset) {
        this.speedOffset = speedOffset;
    }

    public Integer getMaintainChoice() {
        return this.maintainChoice;
    }

    public void setMaintainChoice(Integer maintainChoice) {
        this.maintainChoice = maintainChoice;
    }

    public String getActiveKey() {
        return this.activeKey;
    }

    public void setActiveKey(String activeKey) {
        this.activeKey = activeKey;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Integer getScreenSaveTime() {
        return this.screenSaveTime;
    }

    public void setScreenSaveTime(Integer screenSaveTime) {
        this.screenSaveTime = screenSaveTime;
    }

    public Boolean getIsLockHome() {
        return this.isLockHome;
    }

    public void setIsLockHome(Boolean lockHome) {
        isLockHome = lockHome;
    }

    public Boolean getIsPassThrough() {
        return this.isPassThrough;
    }

    public void setIsPassThrough(Boolean isPassThrough) {
        this.isPassThrough = isPassThrough;
    }

    public Boolean getEnableFloatView() {
        return this.enableFloatView;
    }

    public void setEnableFloatView(Boolean enableFloatView) {
        this.enableFloatView = enableFloatView;
    }

    public Boolean getEnableAutoStart() {
        return this.enableAutoStart;
    }

    public void setEnableAutoStart(Boolean enableAutoStart) {
        this.enableAutoStart = enableAutoStart;
    }

    public String getUu() {
        return this.uu;
    }

    public void setUu(String uu) {
        this.uu = uu;
    }

    public String getFactoryPwd() {
        return this.factoryPwd;
    }

    public void setFactoryPwd(String factoryPwd) {
        this.factoryPwd = factoryPwd;
    }

    public Integer getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getScreenSaveImgPath() {
        return this.screenSaveImgPath;
    }

    public void setScreenSaveImgPath(String screenSaveImgPath) {
        this.screenSaveImgPath = screenSaveImgPath;
    }

    public String getScreenSaveOriginImgPath() {
        return this.screenSaveOriginImgPath;
    }

    public void setScreenSaveOriginImgPath(String screenSaveOriginImgPath) {
        this.screenSaveOriginImgPath = screenSaveOriginImgPath;
    }

    public Boolean getEnableMultiSample() {
        return enableMultiSample;
    }

    public void setEnableMultiSample(Boolean enableMultiSample) {
        this.enableMultiSample = enableMultiSample;
    }

    public Integer getMockClickHome1() {
        return this.mockClickHome1;
    }

    public void setMockClickHome1(Integer mockClickHome1) {
        this.mockClickHome1 = mockClickHome1;
    }

    public Boolean getEnableMockClickHome2() {
        return this.enableMockClickHome2;
    }

    public void setEnableMockClickHome2(Boolean enableMockClickHome2) {
        this.enableMockClickHome2 = enableMockClickHome2;
    }

    public Integer getSkipVerCode() {
        return this.skipVerCode;
    }

    public void setSkipVerCode(Integer skipVerCode) {
        this.skipVerCode = skipVerCode;
    }

    /**
     * Sets a default only for fields that are null (uu also when empty) and leaves set values
     * alone, so user choices survive repeat calls. Example: a Config with speedOffset null and
     * screenSaveTime 30 ends with speedOffset 70 and screenSaveTime 30.
     */
    public void init() {
        if (id == null) {
            id = 0L;
        }
        if (isFirstStart == null) {
            isFirstStart = true;
        }
        if (isTasksCopied == null) {
            isTasksCopied = false;
        }
        if (screenSaveId == null) {
            screenSaveId = 0;
        }
        if (isSpeedMock == null) {
            isSpeedMock = false;
        }
        if (speedOffset == null) {
            speedOffset = DEFAULT_SPEED_OFFSET;
        }
        if (maintainChoice == null) {
            maintainChoice = 0;
        }
        // activeKey and sign become empty strings, not null, matching their initializers.
        if (activeKey == null) {
            activeKey = "";
        }

        if (sign == null) {
            sign = "";
        }

        if (screenSaveTime == null) {
            screenSaveTime = DEFAULT_SCREEN_SAVE_TIME;
        }

        if (isLockHome == null) {
            isLockHome = false;
        }

        if (isPassThrough == null) {
            isPassThrough = true;
        }

        if (enableFloatView == null) {
            enableFloatView = false;
        }

        if (enableAutoStart == null) {
            enableAutoStart = false;
        }

        if (enableMultiSample == null) {
            enableMultiSample = true;
        }

        // TextUtils.isEmpty is true for both null and "", so an empty uu is regenerated as well.
        if (TextUtils.isEmpty(uu)) {
            uu = SystemUtils.getUu();
        }

        if (factoryPwd == null) {
            factoryPwd = "666666";
        }

        if (versionCode == null) {
            versionCode = 0;
        }

        if (screenSaveImgPath == null) {
            screenSaveImgPath = "";
        }
        if (screenSaveOriginImgPath == null) {
            screenSaveOriginImgPath = "";
        }

        if (mockClickHome1 == null) {
            mockClickHome1 = 0;
        }

        if (enableMockClickHome2 == null) {
            enableMockClickHome2 = false;
        }

        if (skipVerCode == null) {
            skipVerCode = 0;
        }
    }
}
