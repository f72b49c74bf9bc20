/*
 * Merges a JSON headlines response into a shared report list. LoadData reads the to_delete IDs and
 * report_list, adds new items to the local list, and refreshes matching favorites. It then removes
 * listed IDs from both the list and the database and saves the category and favorites. All list
 * work runs while holding the local list's lock, with the favorites and category lists locked in
 * turn, so threads using those same locks see a consistent state.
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

public class HeadlinesDataLoader <T> extends DataLoader<T> {

    DBHelper dbHelper = null;

    public HeadlinesDataLoader(Context newContext){
        super();

        dbHelper = DBHelper.getInstance(newContext);
    }

    public HeadlinesDataLoader(Class<T> targetClass, ArrayList<T> localList, Context newContext){
        super(targetClass, localList);

        dbHelper = DBHelper.getInstance(newContext);
    }

    @Override
    public int LoadData(String response) throws JSONException {
        ArrayList<T> newList = null;
        int objectsAdded = 0;
        // Starts empty, so a response without to_delete makes syncObjects remove nothing.
        ArrayList<Integer> toDeleteIDs = new ArrayList<Integer>();

        JSONObject jsonObj = new JSONObject(response);
        if (jsonObj.has("to_delete")) {
            JSONArray jsonArray = jsonObj.getJSONArray("to_delete");

            for (int i = 0; i < jsonArray.length(); i++) {
                // IDs arrive as strings; a non-numeric entry makes parseInt throw
                // NumberFormatException, which is not caught here and ends the whole load before
                // any list is touched.
                toDeleteIDs.add(Integer.parseInt(jsonArray.getString(i)));
            }
        }

        // report_list is required: getJSONArray throws JSONException when it is missing, before
        // the local list is locked.
        JSONArray jsonArray = jsonObj.getJSONArray("report_list");
        newList = JSONHelper.buildList(targetClass, jsonArray);

        synchronized (localList) {
            for (int i = 0; i < newList.size(); i++) {

                // every time we encounter a headline which exists on mobile, check if that was a favorite item, if so, update the mobile storage
                if (Utils.addToList(newList.get(i), localList))
                    objectsAdded++;

                // Favorites are matched by remoteID, and the stored favorite is handed the new
                // item through update.
                synchronized (AppData.favoritesList) {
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
            syncObjects(localList, toDeleteIDs);

            //save data into DB
            saveDataIntoDB(newList);

            return objectsAdded;
        }
    }

    /**
     * Removes from itemsList each item whose remoteID is among the IDs Utils.getToDeleteObjects
     * returns. A zero ID is skipped, and removal and database cleanup happen only when targetClass
     * is exactly Report.class.
     */
    public void syncObjects(ArrayList<T> itemsList, ArrayList<Integer> toDelete){
        ArrayList<Integer> deletedObjects = null;
        int index = -1;
        deletedObjects = Utils.getToDeleteObjects(itemsList, toDelete);
        for(int i = 0; i <deletedObjects.size();i++) {
            if (deletedObjects.get(i) != 0) {
                index = Utils.getObjectPos(itemsList, deletedObjects.get(i));
                if (index != -1) {
                    if(targetClass == Report.class){
                        Report report =(Report) itemsList.get(index);
                        // The database content is removed first, while the report can still be
                        // reached by its index.
                        dbHelper.removeReportContent(report, "REPORT");
                        itemsList.remove(index);
                    }
                }
            }
        }
    }

    public void saveDataIntoDB(ArrayList<T> items){

        if(items != null && items.size() >0){
            int index = -1;
            synchronized (AppData.categoryList) {
                // The first item's catID decides which category is saved, so one response is
                // treated as one category; none is saved when that category is not known.
                index = Utils.getObjectPos(AppData.categoryList, ((Report)items.get(0)).catID);
                if (index != -1)
                    dbHelper.saveAppHeadlines(AppData.categoryList.get(index));
            }

            synchronized (AppData.favoritesList) {
                // Favorites are written for every non-empty batch, since LoadData may have updated
                // them.
                dbHelper.saveAppFavs(null);
            }
        }
    }
}
