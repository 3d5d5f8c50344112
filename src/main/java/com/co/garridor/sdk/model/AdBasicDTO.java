/*
 * Carries one ad item's identity, targeting, frequency capping, display and image data as plain
 * fields, set one at a time and read back through getters. Link, name, text and image strings
 * start as "" and the image lists start empty, so an item the parser only partly fills reads as ""
 * or an empty list there rather than null. The target and collect arrays, contact fields,
 * infoText, tstorePid, collectVersion and the icon image start as null instead. hasFrequency and
 * getFrequencyReset are the only reads that derive something from raw server values.
 */
package com.co.garridor.sdk.model;

import java.util.ArrayList;

/**
 * One ad item as the parser fills it. AdEventTracker reads several getters by reflection, so their
 * names and return types (getFrequencyVer long, getFrequencyReset boolean) must stay as they are.
 */
public class AdBasicDTO {

    /**
     * Ints and booleans here default to 0 and false, so an id, type, count or flag the parser
     * never set reads as 0 or false.
     */
    private int id;
    private int imageId;
    private int type;
    /**
     * Starts as "", so getPackageName returns null only if setPackageName was given null.
     */
    private String packageName = "";
    private String url = "";
    private String marketDirectURL = "";
    private String tstorePid;
    private int targetOperator;
    /**
     * Null until set, unlike the string fields that start as "", so any reader of
     * getTargetAppPackageNames or getTargetNotExistPackageNames has to allow for null.
     */
    private String[] targetAppPackageNames;
    private String[] targetNotExistPackageNames;
    private int logicalTypeExist;
    private int logicalTypeNotExist;
    private boolean ignoreAppExist;
    private String appName = "";
    private int viewType;
    private String webViewUrl = "";
    private String contactNumber;
    private String contactName;
    private int ageGroupTarget;
    private int genderTarget;
    private int frequency;
    private int frequencyTerm;
    private int frequencyVideoTerm;
    private long frequencyVer;
    private String frequencyType = "";
    /**
     * Held already converted to a boolean; setFrequencyReset is the one setter in this class whose
     * parameter type differs from its field.
     */
    private boolean frequencyReset;
    private int campId;
    private String dialogTitle = "";
    private String description = "";
    private String infoText;
    private boolean autoPlay;
    private boolean isAutoLanding;
    private String collectVersion;
    private String[] collectIndex;
    private String[] collectPackageNames;
    private String image = "";
    private String imgCheckSum = "";
    private String image_land = "";
    private String imgCheckSum_land = "";
    /**
     * Each list getter hands back this same list object, so adding to what it returns changes the
     * item, and each list setter stores the caller's list without copying it.
     */
    private ArrayList<String> imageArray = new ArrayList<String>();
    private ArrayList<String> imgCheckSumArray = new ArrayList<String>();
    private ArrayList<String> imageLandArray = new ArrayList<String>();
    private ArrayList<String> imgLandCheckSumArray = new ArrayList<String>();
    /**
     * Stays null until setIconImage runs, whereas dialogItem starts as an empty list.
     */
    private BannerImageDTO iconImage;
    private boolean useRightBtn;
    private boolean useXBtn;
    private int rightBtnImage;
    private ArrayList<BannerImageDTO> dialogItem = new ArrayList<BannerImageDTO>();
    /**
     * No setter is declared for this field or imgCheckXBtn, so both keep their "" start value and
     * their getters return "" for every item.
     */
    private String imgXbtn = "";
    private String imgCheckXBtn = "";
    private int reason;

    /**
     * Sent as the adId query parameter of every AdActionLogger report, next to getCampId as campId
     * and getViewType as viewType; all three are 0 when never set.
     */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    /** Id of the banner image this item shows; set when a banner is split into its images. */
    public int getImageId() { return imageId; }
    public void setImageId(int imageId) { this.imageId = imageId; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    /**
     * AdClickHandler opens this url, or getMarketDirectURL when it is empty; since both start as
     * "", an item given neither link opens nothing.
     */
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getMarketDirectURL() { return marketDirectURL; }
    public void setMarketDirectURL(String marketDirectURL) { this.marketDirectURL = marketDirectURL; }

    public void setTstorePid(String tstorePid) { this.tstorePid = tstorePid; }

    public int getTargetOperator() { return targetOperator; }
    public void setTargetOperator(int targetOperator) { this.targetOperator = targetOperator; }

    public String[] getTargetAppPackageNames() { return targetAppPackageNames; }
    public void setTargetAppPackageNames(String[] names) { this.targetAppPackageNames = names; }

    public String[] getTargetNotExistPackageNames() { return targetNotExistPackageNames; }
    public void setTargetNotExistPackageNames(String[] names) { this.targetNotExistPackageNames = names; }

    public int getLogicalTypeExist() { return logicalTypeExist; }
    public void setLogicalTypeExist(int logicalTypeExist) { this.logicalTypeExist = logicalTypeExist; }

    public int getLogicalTypeNotExist() { return logicalTypeNotExist; }
    public void setLogicalTypeNotExist(int logicalTypeNotExist) { this.logicalTypeNotExist = logicalTypeNotExist; }

    /** True for the run (execute) type: whether the target app is installed does not matter. */
    public boolean isIgnoreAppExist() { return ignoreAppExist; }
    public void setIgnoreAppExist(boolean ignoreAppExist) { this.ignoreAppExist = ignoreAppExist; }

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }

    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }

    public String getWebViewUrl() { return webViewUrl; }
    public void setWebViewUrl(String webViewUrl) { this.webViewUrl = webViewUrl; }

    public void setContactNumber(String contactNumber) { this.contactNumber = contactNumber; }
    public void setContactName(String contactName) { this.contactName = contactName; }
    public void setAgeGroupTarget(int ageGroupTarget) { this.ageGroupTarget = ageGroupTarget; }
    public void setGenderTarget(int genderTarget) { this.genderTarget = genderTarget; }

    public int getFrequency() { return frequency; }
    public void setFrequency(int frequency) { this.frequency = frequency; }

    /**
     * Only a positive count turns capping on: the default 0 and any negative value give false,
     * while frequency 3 gives true.
     */
    public boolean hasFrequency() { return frequency > 0; }

    /** Frequency term in hours. */
    public int getFrequencyTerm() { return frequencyTerm; }
    public void setFrequencyTerm(int frequencyTerm) { this.frequencyTerm = frequencyTerm; }

    public int getFrequencyVideoTerm() { return frequencyVideoTerm; }
    public void setFrequencyVideoTerm(int frequencyVideoTerm) { this.frequencyVideoTerm = frequencyVideoTerm; }

    public long getFrequencyVer() { return frequencyVer; }
    public void setFrequencyVer(long frequencyVer) { this.frequencyVer = frequencyVer; }

    public String getFrequencyType() { return frequencyType; }
    public void setFrequencyType(String frequencyType) { this.frequencyType = frequencyType; }

    /** The server sends "Y" (or "true") to reset the count when the frequency version grows. */
    public boolean getFrequencyReset() { return frequencyReset; }
    /**
     * The literal is the receiver, so a null argument gives false instead of throwing, and case is
     * ignored: "y" and "TRUE" give true, while "N", "1" and "" give false.
     */
    public void setFrequencyReset(String frequencyReset) {
        this.frequencyReset = "Y".equalsIgnoreCase(frequencyReset) || "true".equalsIgnoreCase(frequencyReset);
    }

    public int getCampId() { return campId; }
    public void setCampId(int campId) { this.campId = campId; }

    public String getDialogTitle() { return dialogTitle; }
    public void setDialogTitle(String dialogTitle) { this.dialogTitle = dialogTitle; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public void setInfoText(String infoText) { this.infoText = infoText; }

    public boolean getAutoPlay() { return autoPlay; }
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public boolean getIsAutoLanding() { return isAutoLanding; }
    public void setIsAutoLanding(boolean isAutoLanding) { this.isAutoLanding = isAutoLanding; }

    public void setCollectVersion(String collectVersion) { this.collectVersion = collectVersion; }
    public void setCollectIndex(String[] collectIndex) { this.collectIndex = collectIndex; }
    public void setCollectPackageNames(String[] collectPackageNames) { this.collectPackageNames = collectPackageNames; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getImgCheckSum() { return imgCheckSum; }
    public void setImgCheckSum(String imgCheckSum) { this.imgCheckSum = imgCheckSum; }

    public String getImage_land() { return image_land; }
    public void setImage_land(String image_land) { this.image_land = image_land; }

    public String getImgCheckSum_land() { return imgCheckSum_land; }
    public void setImgCheckSum_land(String imgCheckSum_land) { this.imgCheckSum_land = imgCheckSum_land; }

    public ArrayList<String> getImageArray() { return imageArray; }
    public void setImageArray(ArrayList<String> imageArray) { this.imageArray = imageArray; }

    public ArrayList<String> getImgCheckSumArray() { return imgCheckSumArray; }
    public void setImgCheckSumArray(ArrayList<String> imgCheckSumArray) { this.imgCheckSumArray = imgCheckSumArray; }

    public ArrayList<String> getImageLandArray() { return imageLandArray; }
    public void setImageLandArray(ArrayList<String> imageLandArray) { this.imageLandArray = imageLandArray; }

    public ArrayList<String> getImgLandCheckSumArray() { return imgLandCheckSumArray; }
    public void setImgLandCheckSumArray(ArrayList<String> imgLandCheckSumArray) { this.imgLandCheckSumArray = imgLandCheckSumArray; }

    public BannerImageDTO getIconImage() { return iconImage; }
    public void setIconImage(BannerImageDTO iconImage) { this.iconImage = iconImage; }

    public boolean isUseRightBtn() { return useRightBtn; }
    public void setUseRightBtn(boolean useRightBtn) { this.useRightBtn = useRightBtn; }

    public boolean isUseXBtn() { return useXBtn; }
    public void setUseXBtn(boolean useXBtn) { this.useXBtn = useXBtn; }

    public int getRightBtnImage() { return rightBtnImage; }
    public void setRightBtnImage(int rightBtnImage) { this.rightBtnImage = rightBtnImage; }

    /**
     * Starts as an empty list; setDialogItem stores the caller's list object itself, so later
     * changes to that list show up through this getter.
     */
    public ArrayList<BannerImageDTO> getDialogItem() { return dialogItem; }
    public void setDialogItem(ArrayList<BannerImageDTO> dialogItem) { this.dialogItem = dialogItem; }

    public String getImgXbtn() { return imgXbtn; }
    public String getImgCheckXBtn() { return imgCheckXBtn; }

    /** Reason code of a no-ad report. */
    public int getReason() { return reason; }
    /**
     * Until called, reason stays 0, so a no-ad report for this item goes out with reason=0.
     */
    public void setReason(int reason) { this.reason = reason; }
}
