/*
 * Builds a UserBrief subtype from an existing UserBrief by copying its fields through setters, and
 * adds an uploading-rate value that the copy never fills.
 */
package com.ixvilia.im.model.beans;

public class BodyExtend extends UserBrief  {

    /**
     * Starts at 0 for every instance, since the constructor copies nothing into it; callers must
     * set it after construction.
     */
    private double uploadingRate = 0;

    /**
     * Copies only the fields named below from userBrief; any other UserBrief field keeps its
     * default. A null userBrief throws.
     */
    public BodyExtend(UserBrief userBrief){
        // The superclass no-arg constructor runs first, so the setter calls below overwrite
        // whatever defaults it sets.
        super();
        this.setViewId(userBrief.getViewId());
        this.setAvatar(userBrief.getAvatar());
        this.setGender(userBrief.getGender());
        this.setEvaluateType(userBrief.getEvaluateType());
        this.setLocation(userBrief.getLocation());
        this.setNickname(userBrief.getNickname());
        this.setStatus(userBrief.getStatus());
        this.setToken(userBrief.getToken());
        this.setType(userBrief.getType());
        this.setVideoStatus(userBrief.getVideoStatus());
        this.setVipLevel(userBrief.getVipLevel());
    }

    public double getUploadingRate() {
        return uploadingRate;
    }

    public void setUploadingRate(double uploadingRate) {
        this.uploadingRate = uploadingRate;
    }
}
