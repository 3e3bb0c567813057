// Stand-in for the Facebook SDK's ShareLinkContent: a link and its hashtag.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    /**
     * Unlike the SDK's class, this stub gives no getContentUrl or getShareHashtag to read these
     * back.
     */
    private final Uri contentUrl;
    private final ShareHashtag hashtag;

    private ShareLinkContent(Uri contentUrl, ShareHashtag hashtag) {
        this.contentUrl = contentUrl;
        this.hashtag = hashtag;
    }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, hashtag);
        }
    }
}
