/*
 * Merges a JSON response of location reports into a shared list. LoadData adds new items and
 * refreshes matching favorites, then drops the local items that syncObjects finds from comparing
 * the list with the response. Finally it writes favorites to the database. Unlike the headlines
 * loader, the response itself decides what remains, and removed reports are only taken out of
 * memory, not out of the database.
 */
package com.valtelin.dataLoader;

import android.content.Context;

import com.valtelin.AppData;
import com.valtelin.data.Report;
import com.valtelin.db.DBHelper;
import com.valtelin.utils.BaseAdapterItem;
import com.valtelin.utils.JSONHelper;
import com.valtelin.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationReportsDataLoader <T> extends DataLoader<T> {

    DBHelper dbHelper = null;

    public LocationReportsDataLoader(Context newContext){
        super();

        dbHelper = DBHelper.getInstance(newContext);
    }

    public LocationReportsDataLoader(Class<T> targetClass, ArrayList<T> localList, Context newContext){
        super(targetClass, localList);

        dbHelper = DBHelper.getInstance(newContext);
    }

    @Override
    public int LoadData(String response) throws JSONException{
        ArrayList<T> newList = null;
        int objectsAdded = 0;

        JSONObject jsonObj = new JSONObject(response);

        // report_list is required; if it is absent, JSONException is thrown before the local list
        // is locked.
        JSONArray jsonArray = jsonObj.getJSONArray("report_list");
        newList = JSONHelper.buildList(targetClass,jsonArray);

        synchronized (localList) {
            for (int i = 0; i < newList.size(); i++) {

                // every time we encounter a report which exists on mobile, check if that was a favorite item, if so, update the mobile storage
                if(Utils.addToList(newList.get(i), localList))
                    objectsAdded++;

                synchronized (AppData.favoritesList) {
                    // The cast to Report requires targetClass to be Report or a subclass; any
                    // other type throws ClassCastException here.
                    if (AppData.isFavorite((Report) newList.get(i))){
                        int index = Utils.getObjectPos(AppData.favoritesList,(((Report) newList.get(i)).remoteID));
                        if(index != -1){
                            AppData.favoritesList.get(index).update((BaseAdapterItem) newList.get(i));
                        }
                    }
                }

                //Sorting the array with latest at top
                Utils.sortArrayList(localList);
            }

            // Sync. Objects
            syncObjects(localList, newList);

            //save data into DB
            saveDataIntoDB(newList);

            return objectsAdded;
        }
    }

    /**
     * Each item that Utils.getDeletedObjects returns from comparing itemsList with newList is
     * looked up again by remoteID and removed. Items with remoteID 0 are left in place.
     */
    public void syncObjects(ArrayList<T> itemsList, ArrayList<T> newList){
        ArrayList<T> deletedObjects = null;
        int index = -1;
        deletedObjects = Utils.getDeletedObjects(itemsList, newList);
        for(int i = 0; i <deletedObjects.size();i++) {
            if (((BaseAdapterItem)deletedObjects.get(i)).getRemoteID() != 0) {
                index = Utils.getObjectPos(itemsList, ((BaseAdapterItem)deletedObjects.get(i)).getRemoteID());
                if (index != -1) {
                    itemsList.remove(index);
                }
            }
        }
    }

    public void saveDataIntoDB(ArrayList<T> items){

        // Only favorites are persisted, and only when the batch is non-empty; the report list
        // itself stays in memory.
        if(items != null && items.size() >0){
            synchronized (AppData.favoritesList) {
                dbHelper.saveAppFavs(null);
            }
        }
    }
}
