/*
 * Merges a JSON response of popular reports into a shared list. LoadData adds new items, refreshes
 * matching favorites and re-sorts the list with the popular ordering. syncObjects then removes the
 * local reports picked by Utils.getDeletedObjects from both the list and the POPULAR_REPORTS
 * table. saveDataIntoDB stores the popular list for the first item's mode and writes favorites.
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

public class PopularNewsDataLoader <T> extends DataLoader<T> {

    DBHelper dbHelper = null;
    /**
     * Kept because saveAppPopulars needs a Context as well as the database helper.
     */
    Context con = null;

    public PopularNewsDataLoader(Context newContext){
        super();

        dbHelper = DBHelper.getInstance(newContext);
        con = newContext;
    }

    public PopularNewsDataLoader(Class<T> targetClass, ArrayList<T> localList, Context newContext){
        super(targetClass, localList);

        dbHelper = DBHelper.getInstance(newContext);
        con = newContext;
    }

    @Override
    public int LoadData(String response) throws JSONException {
        ArrayList<T> newList = null;
        int objectsAdded = 0;

        JSONObject jsonObj = new JSONObject(response);

        JSONArray jsonArray = jsonObj.getJSONArray("report_list");
        newList = JSONHelper.buildList(targetClass,jsonArray);

        synchronized (localList) {
            for (int i = 0; i < newList.size(); i++) {

                // every time we encounter a popular item which exists on mobile, check if that was a favorite item, if so, update the mobile storage
                if(Utils.addToList(newList.get(i), localList))
                    objectsAdded++;

                synchronized (AppData.favoritesList) {
                    if (AppData.isFavorite((Report) newList.get(i))){
                        int index = Utils.getObjectPos(AppData.favoritesList,(((Report) newList.get(i)).remoteID));
                        if(index != -1){
                            AppData.favoritesList.get(index).update((BaseAdapterItem) newList.get(i));
                        }
                    }
                }

                //Sorting the array with latest at top
                Utils.sortPopularArrayList(localList);
            }

            // Sync. Objects
            syncObjects(localList, newList);

            //save data into DB
            saveDataIntoDB(newList);

            return objectsAdded;
        }
    }

    public void syncObjects(ArrayList<T> itemsList, ArrayList<T> newList){
        ArrayList<T> deletedObjects = null;
        int index = -1;
        // Items with a non-zero remoteID are found again by ID in itemsList, removed from the
        // POPULAR_REPORTS table, then removed from memory.
        deletedObjects = Utils.getDeletedObjects(itemsList, newList);
        for(int i = 0; i <deletedObjects.size();i++) {
            if (((BaseAdapterItem)deletedObjects.get(i)).getRemoteID() != 0) {
                index = Utils.getObjectPos(itemsList, ((BaseAdapterItem)deletedObjects.get(i)).getRemoteID());
                if (index != -1) {
                    Report report =(Report) itemsList.get(index);
                    dbHelper.removeReportContent(report, "POPULAR_REPORTS");
                    itemsList.remove(index);
                }
            }
        }
    }

    public void saveDataIntoDB(ArrayList<T> items){

        if(items != null && items.size() >0){
            synchronized (AppData.popularList) {
                // The first item's mode picks which popular set is saved, so one response is
                // treated as one mode.
                dbHelper.saveAppPopulars(con, Utils.getSelectedMode(((Report)items.get(0)).mode));
            }

            // Favorites are saved after populars, and only for a non-empty batch.
            synchronized (AppData.favoritesList) {
                dbHelper.saveAppFavs(null);
            }
        }
    }
}
