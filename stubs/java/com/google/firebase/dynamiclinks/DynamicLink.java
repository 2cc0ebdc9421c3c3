package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Dynamic Links' link builder: a short link is made on the device as the
 * domain prefix followed by a random path, and its preview link is the short link with "d=1".
 * No link service is asked, so the short link leads nowhere by itself.
 */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private static final String SUFFIX_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        private Uri mLink;
        private String mDomainUriPrefix;

        /**
         * Firebase's builder also takes Android, iOS and social parameters, but only the link and
         * prefix exist here.
         */
        Builder() {
        }

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            mDomainUriPrefix = domainUriPrefix;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (mLink == null || TextUtils.isEmpty(mDomainUriPrefix)) {
                return Tasks.forException(new IllegalArgumentException("A link and a domain URI prefix are required."));
            }
            SecureRandom random = new SecureRandom();
            StringBuilder suffix = new StringBuilder();
            for (int i = 0; i < 17; i++) {
                suffix.append(SUFFIX_CHARS.charAt(random.nextInt(SUFFIX_CHARS.length())));
            }
            Uri shortLink = Uri.parse(mDomainUriPrefix).buildUpon().appendPath(suffix.toString()).build();
            Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }
}
