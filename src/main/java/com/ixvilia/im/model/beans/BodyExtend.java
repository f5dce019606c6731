package com.ixvilia.im.model.beans;

public class BodyExtend extends UserBrief  {

    private double uploadingRate = 0;

    /**
     * Copies only the fields named below from un; any other UserBrief field keeps its default. A
     * null un throws.
     */
    public BodyExtend(UserBrief un){
        super();
        this.setViewId(un.getViewId());
        this.setAvatar(un.getAvatar());
        this.setGender(un.getGender());
        this.setEvaluateType(un.getEvaluateType());
        this.setLocation(un.getLocation());
        this.setNickname(un.getNickname());
        this.setStatus(un.getStatus());
        this.setToken(un.getToken());
        this.setType(un.getType());
        this.setVideoStatus(un.getVideoStatus());
        this.setVipLevel(un.getVipLevel());
    }

    public double getUploadingRate() {
        return uploadingRate;
    }

    public void setUploadingRate(double uploadingRate) {
        this.uploadingRate = uploadingRate;
    }
}
