/*
 * Stand-in replacement for the app's server (stubs/ only, not app code): the server's read-only data,
 * loaded from stubs/server-data/catalog.json (base lists, drugs with savings, products) and its images.
 */
package com.bratavo.medsimple.stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's catalogue: register's base lists, the drugs that getdrugref and down-sync
 * describe, coupons with their stock of codes, assistance programmes, low-cost lists, images and
 * the premium products.
 */
public class StubCatalog {

	private static final long CACHE_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

	private final Path pDir;
	private final JSONObject jData;
	private final Map<String, JSONObject> mDrugs = new LinkedHashMap<String, JSONObject>();
	private final Set<String> vImages = new HashSet<String>();

	/** Loads catalog.json from the data folder; image URIs named there are the only ones served. */
	public StubCatalog(Path pDataDir) throws IOException, JSONException {
		pDir = pDataDir;
		jData = new JSONObject(new String(Files.readAllBytes(pDir.resolve("catalog.json")), "UTF-8"));
		JSONArray vDrugs = jData.getJSONArray("drugs");
		for (int i = 0; i < vDrugs.length(); i++) {
			JSONObject jDrug = vDrugs.getJSONObject(i);
			mDrugs.put(jDrug.getString("drugId"), jDrug);
			JSONArray vForms = jDrug.getJSONArray("forms");
			for (int f = 0; f < vForms.length(); f++) {
				JSONArray vStrengths = vForms.getJSONObject(f).getJSONArray("strengths");
				for (int s = 0; s < vStrengths.length(); s++) {
					JSONArray vNames = vStrengths.getJSONObject(s).getJSONArray("images");
					for (int k = 0; k < vNames.length(); k++) vImages.add(vNames.getString(k));
				}
			}
			JSONArray vPaps = jDrug.getJSONArray("pap");
			for (int p = 0; p < vPaps.length(); p++) vImages.add(vPaps.getJSONObject(p).getString("imageUri"));
		}
	}

	/** A fresh copy of the six base lists that register sends. */
	public JSONObject base() throws JSONException {
		return new JSONObject(jData.getJSONObject("base").toString());
	}

	/** Every drug id of the catalogue, in catalog.json order. */
	public Set<String> drugIds() {
		return mDrugs.keySet();
	}

	/** Whether the catalogue knows this drug id. */
	public boolean hasDrug(String sDrugId) {
		return sDrugId != null && mDrugs.containsKey(sDrugId);
	}

	/** The drug's name, or null for a drug the catalogue does not know. */
	public String name(String sDrugId) {
		JSONObject jDrug = sDrugId == null ? null : mDrugs.get(sDrugId);
		return jDrug == null ? null : jDrug.optString("name");
	}

	/** The drug's reference in the shape of getdrugref's drugRef and down-sync's drugRefs entries. */
	public JSONObject drugRef(String sDrugId) throws JSONException {
		JSONObject jDrug = mDrugs.get(sDrugId);
		JSONObject jRef = new JSONObject();
		for (String sKey : new String[] {"drugId", "name", "purpose", "sideEffects", "howToTake", "drugInt"}) {
			jRef.put(sKey, jDrug.getString(sKey));
		}
		jRef.put("cacheExpirationTime", String.valueOf(System.currentTimeMillis() + CACHE_LIFETIME_MS));
		JSONArray vFormIds = new JSONArray(), vUnitIds = new JSONArray(), vStrengthIds = new JSONArray(), vImageNames = new JSONArray();
		JSONArray vForms = jDrug.getJSONArray("forms");
		for (int f = 0; f < vForms.length(); f++) {
			JSONObject jForm = vForms.getJSONObject(f);
			vFormIds.put(jForm.getString("doseFormId"));
			vUnitIds.put(jForm.getString("doseUnitId"));
			JSONArray vIds = new JSONArray(), vNames = new JSONArray();
			JSONArray vStrengths = jForm.getJSONArray("strengths");
			for (int s = 0; s < vStrengths.length(); s++) {
				vIds.put(vStrengths.getJSONObject(s).getString("strengthId"));
				vNames.put(vStrengths.getJSONObject(s).getJSONArray("images"));
			}
			vStrengthIds.put(vIds);
			vImageNames.put(vNames);
		}
		jRef.put("doseForms", vFormIds).put("doseUnits", vUnitIds).put("strengths", vStrengthIds).put("imageURIs", vImageNames);
		return jRef;
	}

	/**
	 * The drug's savings: coupons (carrying the code already assigned to the user, else ""),
	 * assistance programmes and low-cost lists, each as {add, update, delete}.
	 */
	public JSONObject savings(String sDrugId, Map<String, String> mAssigned) throws JSONException {
		JSONObject jDrug = mDrugs.get(sDrugId);
		JSONArray vCoupons = new JSONArray();
		JSONArray vSource = jDrug.getJSONArray("coupons");
		for (int i = 0; i < vSource.length(); i++) {
			JSONObject jCoupon = vSource.getJSONObject(i);
			String sCouponId = jCoupon.getString("couponId");
			String sAssigned = mAssigned.get(sDrugId + "/" + sCouponId);
			vCoupons.put(new JSONObject().put("couponId", sCouponId).put("couponType", jCoupon.getString("couponType"))
					.put("termsOfUse", jCoupon.getString("termsOfUse")).put("instructions", jCoupon.getString("instructions"))
					.put("assignedCoupon", sAssigned == null ? "" : sAssigned));
		}
		return new JSONObject().put("coupons", delta(vCoupons)).put("pap", delta(jDrug.getJSONArray("pap")))
				.put("lowCostLists", delta(jDrug.getJSONArray("lowCostLists")));
	}

	private static JSONObject delta(JSONArray vAdd) throws JSONException {
		return new JSONObject().put("add", vAdd).put("update", new JSONArray()).put("delete", new JSONArray());
	}

	/** The catalogue entry of a drug's coupon (with its "codes" stock), or null when unknown. */
	public JSONObject coupon(String sDrugId, String sCouponId) throws JSONException {
		JSONObject jDrug = sDrugId == null ? null : mDrugs.get(sDrugId);
		JSONArray vCoupons = jDrug == null ? new JSONArray() : jDrug.getJSONArray("coupons");
		for (int i = 0; i < vCoupons.length(); i++) {
			if (vCoupons.getJSONObject(i).getString("couponId").equals(sCouponId)) return vCoupons.getJSONObject(i);
		}
		return null;
	}

	/** The bytes of an image that the catalogue names, or null for any other URI. */
	public byte[] image(String sImageUri) throws IOException {
		return sImageUri != null && vImages.contains(sImageUri) ? Files.readAllBytes(pDir.resolve(sImageUri)) : null;
	}

	/** The premium products as listallneedymedsproducts sends them. */
	public JSONArray products() throws JSONException {
		JSONArray vProducts = new JSONArray();
		JSONArray vSource = jData.getJSONArray("products");
		for (int i = 0; i < vSource.length(); i++) {
			JSONObject jProduct = new JSONObject(vSource.getJSONObject(i).toString());
			jProduct.remove("months");
			vProducts.put(jProduct);
		}
		return vProducts;
	}

	/** How many months a product's purchase grants, or 0 for an unknown product. */
	public int productMonths(String sProductId) throws JSONException {
		JSONArray vSource = jData.getJSONArray("products");
		for (int i = 0; i < vSource.length(); i++) {
			JSONObject jProduct = vSource.getJSONObject(i);
			if (jProduct.getString("product_identifier").equalsIgnoreCase(sProductId.trim())) return jProduct.getInt("months");
		}
		return 0;
	}
}
