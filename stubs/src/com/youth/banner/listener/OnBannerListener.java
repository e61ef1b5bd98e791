// Stand-in for com.youth.banner.listener.OnBannerListener, which no registry here serves: told the
// position of the page clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
