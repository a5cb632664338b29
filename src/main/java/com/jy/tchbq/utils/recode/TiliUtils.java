/*
 * Keeps a count under the key "tili" in two places, a JSON record written through Recod and
 * SpManager, and reads it back from SpManager first, falling back to the record.
 */
package com.jy.tchbq.utils.recode;

import android.text.TextUtils;

import com.jy.utils.cache.SpManager;

import org.json.JSONObject;

public class TiliUtils {

    public static final void write(int count){
        try {
            JSONObject object = new JSONObject();
            object.put("tili",count);
            Recod.write(object.toString());
            SpManager.save("tili",count);
        }catch (Exception e){}
    }

    public static final int read(){
        try {
            int tili = SpManager.getInt("tili", 0);
            // A stored 0 is treated as unset, so a real count of 0 falls through to the Recod
            // record on every read.
            if (tili != 0){
                return tili;
            }
            String read = Recod.read();
            JSONObject jsonObject;
            // With no record the count starts at 20; a record without the key gives 0 through
            // optInt.
            if(TextUtils.isEmpty(read)){
                jsonObject = new JSONObject();
                jsonObject.put("tili",20);
            }else {
                jsonObject = new JSONObject(read);
            }
            int recordedTili = jsonObject.optInt("tili");
            // Caching the value in SpManager lets later reads skip parsing the record.
            SpManager.save("tili",recordedTili);
            return recordedTili;
        }catch (Exception e){
            return 0;
        }
    }

}
