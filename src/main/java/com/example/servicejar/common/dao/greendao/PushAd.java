/*
 * Entity for one pushed ad as stored through PushAdDao, with a getter and setter per column.
 * newInstance builds one from a JSON string and derives its download URL from ApiFactory.clickDown
 * and the request parameters of ServerApi.PushAdApi.
 */
package com.example.servicejar.common.dao.greendao;

import android.content.Context;
import android.text.TextUtils;

import com.example.servicejar.ApiFactory;
import com.example.servicejar.ServerApi;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAd {

    private Long id;
    private String appName;
    private String packageName;
    private String description;
    private String iconUrl;
    private String loadUrl;
    /**
     * Boolean box, so it can be null for an entity made with the no-argument or id-only
     * constructor; newInstance sets false.
     */
    private Boolean display;

    public PushAd() {
    }

    public PushAd(Long id) {
        this.id = id;
    }

    public PushAd(Long id, String appName, String packageName, String description, String iconUrl, String loadUrl, Boolean display) {
        this.id = id;
        this.appName = appName;
        this.packageName = packageName;
        this.description = description;
        this.iconUrl = iconUrl;
        this.loadUrl = loadUrl;
        this.display = display;
    }

    /**
     * 根据pushAd信息构造对象
     * @param pushAdParam
     * @return
     */
	public static PushAd newInstance(Context ctx, String pushAdParam) {
		PushAd ad = null;
		// An empty or null parameter returns null. Malformed JSON fails in the JSONObject
		// constructor before ad exists, so that also returns null.
		if (!TextUtils.isEmpty(pushAdParam)) {
			try {
				JSONObject pushJson = new JSONObject(pushAdParam);
				ad = new PushAd();
				// If a key (id, desc, package_name, name, icon_url) is missing, the exception is
				// only printed and the partly filled ad is returned, with fields from the failing
				// key onward left null.
				ad.setId(pushJson.getLong("id"));
				ad.setDisplay(false);
				ad.setDescription(pushJson.getString("desc"));
				ad.setPackageName(pushJson.getString("package_name"));
				ad.setAppName(pushJson.getString("name"));
				ad.setIconUrl(pushJson.getString("icon_url"));
				AjaxParams params = ServerApi.PushAdApi.getAjaxParams(ctx);
				StringBuilder sbUrl = new StringBuilder();
				// Example: if clickDown is U, the parameter string is a=1 and the JSON id is 42,
				// the URL is U followed by a=1&id=42.
				sbUrl.append(ApiFactory.clickDown).append(params.getParamString()).append("&id=")
				.append(pushJson.getLong("id"));
				ad.setLoadUrl(sbUrl.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ad;
	}

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getDisplay() {
        return display;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Long getId() {
        return id;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplay(Boolean display) {
        this.display = display;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

	@Override
	public String toString() {
		return "PushAd [id=" + id + ", appName=" + appName + ", packageName="
				+ packageName + ", description=" + description + ", iconUrl="
				+ iconUrl + ", loadUrl=" + loadUrl + "]";
	}
    
}
