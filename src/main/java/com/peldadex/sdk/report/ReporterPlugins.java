/*
 * Builds a map from reporter type to IReporter instance out of the "ireporters" array of a JSON
 * config, creating each entry's class by its fully qualified "name" through reflection. The SDK's
 * data region picks which type is kept: "CN" keeps only type 1081, any other region keeps only
 * type 1082. Other entries are still looked up by Class.forName but not instantiated.
 */
package com.peldadex.sdk.report;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.IReporter;
import com.peldadex.sdk.ReportSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReporterPlugins {


    private Map<Integer,IReporter> reporterPlugins = new HashMap<>();

    public ReporterPlugins(JSONObject pluginJsonObject){
        Log.d("ReportSDK","start parse plugins with ->"+pluginJsonObject.toString());
        Log.e("ReportSDK","current region->" + ReportSDK.getInstance().getConfigs().getDataRegion());
        JSONArray iReportArr = pluginJsonObject.optJSONArray("ireporters");
        // A missing or empty array leaves the map empty.
        if (iReportArr!=null && iReportArr.length()>0){
            if (!reporterPlugins.isEmpty()){
                reporterPlugins.clear();
            }

            String region =ReportSDK.getInstance().getConfigs().getDataRegion();
            try{
                // The try wraps the whole loop, so one unknown class name or failed instantiation
                // ends the loop and keeps only the entries added before it.
                for (int i=0;i<iReportArr.length();i++){
                    JSONObject reporterJson = iReportArr.optJSONObject(i);
                    int type = reporterJson.optInt("type");
                    String name  = reporterJson.optString("name");
                    Class<?> reporterClz = Class.forName(name);

                    if(TextUtils.equals(region,"CN"))
                    {

                        if(type==1081){
                            // A repeated type replaces the instance stored earlier.
                            reporterPlugins.put(type,(IReporter) reporterClz.newInstance());
                        }

                    }else
                    {
                        if(type==1082){
                            reporterPlugins.put(type,(IReporter) reporterClz.newInstance());
                        }
                    }



                }
            }catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            Log.d("ReportSDK","end parse plugins ->"+reporterPlugins.toString());
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Integer,IReporter> getReporterPlugins() {
        return reporterPlugins;
    }
}
