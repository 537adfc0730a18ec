/*
 * Holds one ad network's units and picks one for a request. Units are appended by addUnits and
 * searched in insertion order by findUnit, which tries name, then exact type, then any native
 * type, so the earliest matching unit with a non-empty id wins.
 */
package com.lordavia.ad.config;

import android.text.TextUtils;

import com.lordavia.ad.strategy.AdUnit;
import com.lordavia.ad.strategy.StrategyConfig;

import java.util.ArrayList;
import java.util.List;

public class UnitConfig extends StrategyConfig{

	private List<AdUnit> units;

	public UnitConfig() {
		super();
	}
	@Override
	public String getProviderName() {
		return providerName;
	}

	public List<AdUnit> getUnits() {
		return units;
	}

	public UnitConfig(String providerName, String appId) {
		super();
		this.providerName = providerName;
		this.defaultAppId = appId;
	}


	/**
	 * Creates the list on first use and appends in argument order; duplicates are kept, so an
	 * earlier unit shadows later ones with the same name or type.
	 */
	public void addUnits(AdUnit... units) {
		if (this.units == null) this.units = new ArrayList<>();
		for (int i = 0; i < units.length; i++) {
			this.units.add(units[i]);
		}
	}

	/**
	 * Returns null when no units exist or every pass misses; a match with an empty id is skipped,
	 * so a named unit without an id falls through. Example: type "native_big" with only a
	 * "native_small" unit fails both exact passes, and the third returns it.
	 */
	public AdUnit findUnit(String unitName,String type) {
		if (units!=null){
			String unitId=null;
			AdUnit found=null;
			boolean isNative = type!=null&&type.contains("native") ;

			for (AdUnit unit : units) {
				if (!TextUtils.isEmpty(unitName) && unit.getUnitName().equals(unitName)) {
					unitId = unit.getUnitId();
					if (!TextUtils.isEmpty(unitId)) {
						found = unit;
						break;
					}
				}
			}
			if (TextUtils.isEmpty(unitId)){
				for (AdUnit unit : units) {
					if (!TextUtils.isEmpty(type) && unit.getAdType().equals(type)) {
						unitId = unit.getUnitId();
						if (!TextUtils.isEmpty(unitId)) {
							found = unit;
							break;
						}
					}
				}
			}

			if (isNative && TextUtils.isEmpty(unitId)) {//如果是native，回退到任意native单元
				for (AdUnit unit : units) {
					if (unit.getAdType().contains("native")){
						unitId = unit.getUnitId();
						if (!TextUtils.isEmpty(unitId)) {
							found = unit;
							break;
						}
					}
				}
			}

			return found;
		}
		return null;
	}
}
