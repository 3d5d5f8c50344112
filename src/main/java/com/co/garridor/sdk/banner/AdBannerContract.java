package com.co.garridor.sdk.banner;

import com.co.garridor.sdk.banner.model.dto.SizeInfo;
import com.co.garridor.sdk.model.AdBasicDTO;

/**
 * Calls between BannerAdManager and the banner view; sub-views report right-button clicks through
 * it.
 */
public interface AdBannerContract {

    /**
     * Sub Banner Views Action
     * 
     */
    public void onRightButtonClick(AdBasicDTO dto);

    /**
     * BannerAdManager -> BaseBanner Interface
     * 
     */

    // 광고 로딩
    public void loadBanner();

    // 광고 추가
    public void addAd(AdBasicDTO dto);

    // 광고 추가(크기 지정)
    public void addAdWithSize(AdBasicDTO dto, SizeInfo sizeInfo);

    // 광고 처리 성공/실패 알림
    public void notifyShowResult(boolean success);

    // 배너 클릭 핸들러 바인딩
    public void bindClickListener();

}
