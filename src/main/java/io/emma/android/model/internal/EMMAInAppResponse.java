/*
 * Plain holder with public fields and no logic; its Integer fields are null until set.
 */
package io.emma.android.model.internal;

/**
 * In-app message as the server sends it.
 */
public class EMMAInAppResponse {
    public String id;
    public String URL;
    public String bannerUrl;
    public Integer bannerTime;
    public Integer position;
    public Integer showOn;
    public Integer bannerMax;
}
