/*
 * Picks the Android bitmap or drawable used to mark a work item or incident on a map, and the text
 * paint colour drawn over it. Work-order icons come in pairs per service type, plain and assigned,
 * each chosen by a priority code: "E" and "P" pick their own images, and any other value, null
 * included, picks the routine image. Incident icons are chosen either by a numbered task code or
 * by a named icon key, with a general image for anything unmatched. Every icon method stores its
 * result in a static field shared by all callers before returning it, so each field holds only the
 * result of the most recent call that wrote it.
 */
package com.zalvovik.hiperwebroutes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.zalvovik.hiperwebroutes.R;

/**
 * Each method is static and takes the Context to read resources from, so a null Context fails at
 * getResources() with a NullPointerException before any icon is chosen.
 */
public class hwmMapUtils {

    /**
     * Holds the last bitmap returned by any of the bitmap methods; every call overwrites it and
     * hands back the same reference. It is not a cache, because a new bitmap is decoded on every
     * call.
     */
    static Bitmap mapBitmapDisplay = null;
    /**
     * Holds the last drawable returned by getIncidentMapIcons and is overwritten on every call, in
     * the same way as mapBitmapDisplay.
     */
    static Drawable drawableTop;
    Context context;


    /**
     * Decodes the plain generic work-order icon for a priority. Because equals is called on the
     * literal, a null priority matches neither "E" nor "P" and falls to the routine icon instead
     * of throwing. Matching is case-sensitive, so "e" is also routine. decodeResource builds a new
     * Bitmap on each call and returns null if the resource cannot be decoded.
     */
    public static Bitmap getMapIcons_Generic(Context mContext, String lPriorityLevel){
        if ("E".equals(lPriorityLevel)) {
            //Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_generic_wo_e);
        } else if ("P".equals(lPriorityLevel)) {
            //Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_generic_wo_p);
        } else {
            //Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_generic_wo_r);
        }
        return mapBitmapDisplay;
    }

    /**
     * Uses the same priority mapping as getMapIcons_Generic but with the assigned variants; for
     * example "P" gives the assigned priority image and "X" gives the assigned routine image.
     */
    public static Bitmap getMapIcons_Generic_Assigned(Context mContext, String lPriorityLevel){
        if ("E".equals(lPriorityLevel)) {
            // Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_generic_wo_e_assigned);
        } else if ("P".equals(lPriorityLevel)) {
            // Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_generic_wo_p_assigned);
        } else {
            // Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_generic_wo_r_assigned);
        }

        return mapBitmapDisplay;
    }

    /**
     * Gas counterpart of getMapIcons_Generic: "E" and "P" pick their own gas icons, and anything
     * else, null included, picks the routine one.
     */
    public static Bitmap getMapIcons_Gas(Context mContext, String lPriorityLevel){

        if ("E".equals(lPriorityLevel)) {
            //Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_gas_e);
        } else if ("P".equals(lPriorityLevel)) {
            //Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_gas_p);
        } else {
            //Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_gas_r);
        }

        return mapBitmapDisplay;
    }

    /**
     * Returns the assigned gas icons, using the same three-way priority choice, with routine as
     * the fallback.
     */
    public static Bitmap getMapIcons_Gas_Assigned(Context mContext, String lPriorityLevel){

        if ("E".equals(lPriorityLevel)) {
            // Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_gas_e_assigned);
        } else if ("P".equals(lPriorityLevel)) {
            // Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_gas_p_assigned);
        } else {
            // Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_gas_r_assigned);
        }

        return mapBitmapDisplay;
    }

    /**
     * Water counterpart of getMapIcons_Generic, with the same fallback to the routine image for
     * unknown or null priorities.
     */
    public static Bitmap getMapIcons_Water(Context mContext, String lPriorityLevel){
        if ("E".equals(lPriorityLevel)) {
            // Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_water_e);
        } else if ("P".equals(lPriorityLevel)) {
            // Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_water_p);
        } else {
            // Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_water_r);
        }

        return mapBitmapDisplay;
    }

    /**
     * Returns the assigned water icons, chosen by the same "E" / "P" / other split.
     */
    public static Bitmap getMapIcons_Water_Assigned(Context mContext, String lPriorityLevel){
        if ("E".equals(lPriorityLevel)) {
            // Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_water_e_assigned);
        } else if ("P".equals(lPriorityLevel)) {
            // Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_water_p_assigned);
        } else {
            // Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_water_r_assigned);
        }

        return mapBitmapDisplay;
    }

    /**
     * Electric counterpart of getMapIcons_Generic; only an exact "E" or "P" avoids the routine
     * image.
     */
    public static Bitmap getMapIcons_Electric(Context mContext, String lPriorityLevel){
        if ("E".equals(lPriorityLevel)) {
            //Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_electric_e);
        } else if ("P".equals(lPriorityLevel)) {
            //Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_electric_p);
        } else {
            //Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_electric_r);
        }

        return mapBitmapDisplay;
    }

    /**
     * Returns the assigned electric icons, using the same priority split as the other assigned
     * methods.
     */
    public static Bitmap getMapIcons_Electric_Assigned(Context mContext, String lPriorityLevel){

        if ("E".equals(lPriorityLevel)) {
            // Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_electric_e_assigned);
        } else if ("P".equals(lPriorityLevel)) {
            // Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_electric_p_assigned);
        } else {
            // Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_electric_r_assigned);
        }

        return mapBitmapDisplay;
    }

    /**
     * Sewer counterpart of getMapIcons_Generic, with the same routine fallback.
     */
    public static Bitmap getMapIcons_Sewer(Context mContext, String lPriorityLevel){

        if ("E".equals(lPriorityLevel)) {
            // Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_sewer_e);
        } else if ("P".equals(lPriorityLevel)) {
            // Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_sewer_p);
        } else {
            // Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_sewer_r);
        }

        return mapBitmapDisplay;
    }

    /**
     * Returns the assigned sewer icons; like every icon method here, it also leaves the result in
     * mapBitmapDisplay.
     */
    public static Bitmap getMapIcons_Sewer_Assigned(Context mContext, String lPriorityLevel){

        if ("E".equals(lPriorityLevel)) {
            // Urgent
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_sewer_e_assigned);
        } else if ("P".equals(lPriorityLevel)) {
            // Priority
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_sewer_p_assigned);
        } else {
            // Routine
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_map_sewer_r_assigned);
        }

        return mapBitmapDisplay;
    }

    /**
     * Maps a numbered incident task code to its icon by exact, case-sensitive string match. The
     * codes are not tested in numeric order, but since each match is exact the order does not
     * change the result. A null code, or any code not listed here such as "INCIDENT-002" or
     * "INCIDENT-014", falls through to the general incident icon.
     */
    public static Bitmap getIncidentMapIconBitmap(Context mContext, String lTaskCode) {

        if ("INCIDENT-003".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_accident);
        else if ("INCIDENT-001".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_blocked_road);
        else if ("INCIDENT-005".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_construction);
        else if ("INCIDENT-013".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_debris);
        else if ("INCIDENT-007".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_demolition);
        else if ("INCIDENT-012".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_flooding);
        else if ("INCIDENT-011".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_explosion);
        else if ("INCIDENT-010".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_leak_gas);
        else if ("INCIDENT-004".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_graffiti);
        else if ("INCIDENT-006".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_main_break);
        else if ("INCIDENT-008".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_parade);
        else if ("INCIDENT-009".equals(lTaskCode))
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_poweroutage);
        else
            mapBitmapDisplay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icn_incident_general);

        return mapBitmapDisplay;
    }

    /**
     * Returns the incident icon as a Drawable chosen by a named key rather than a numbered code,
     * using the same image resources that getIncidentMapIconBitmap decodes. Keys must match
     * exactly as written here, upper case included; anything else, null included, yields the
     * general icon. The drawable is fetched from the passed Context's Resources on every call and
     * is also kept in drawableTop.
     */
    public static Drawable getIncidentMapIcons(Context mContext, String taskIcon) {

        if ("ACCIDENT".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_accident);
        else if ("BLOCKED_ROAD".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_blocked_road);
        else if ("CONTRUCTION".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_construction);
        else if ("DEBRIS".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_debris);
        else if ("DEMOLITION".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_demolition);
        else if ("FLOODING".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_flooding);
        else if ("EXPLOSION".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_explosion);
        else if ("LEAK_GAS".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_leak_gas);
        else if ("GRAFFITI".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_graffiti);
        else if ("MAIN_BREAK".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_main_break);
        else if ("PARADE".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_parade);
        else if ("POWER_OUTAGE".equals(taskIcon))
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_poweroutage);
        else
            drawableTop = mContext.getResources().getDrawable(R.drawable.icn_incident_general);

        return drawableTop;
    }

    /**
     * Builds a fresh Paint whose colour is picked first by record status and then by priority.
     * Unlike the icon methods it keeps no static state, so each caller owns the Paint it gets
     * back. Only the colour is set, and every other Paint setting keeps its default.
     */
    public static Paint getMapTextPaintColor(String lPriorityLevel, String lRecStatus){

        Paint paint = new Paint();

        // "CP" gives white text for every priority, so the inner priority checks all end in the
        // same colour.
        if ("CP".equals(lRecStatus)) {
            if ("E".equals(lPriorityLevel)) {
                // Urgent
                //white
                paint.setColor(Color.WHITE);
            } else if ("P".equals(lPriorityLevel)) {
                //white
                paint.setColor(Color.WHITE);
            } else {
                //white
                paint.setColor(Color.WHITE);
            }

        } else if ("C".equals(lRecStatus)) {
            // "C" gives red text whatever the priority.
            if ("E".equals(lPriorityLevel)) {
                //red
                paint.setColor(Color.RED);
            } else if ("P".equals(lPriorityLevel)) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.RED);
            }

        }else{

            // Any other status, null included, depends on priority: for example ("E", "A") gives
            // white, ("P", "A") gives black and ("R", "A") gives white.
            if ("E".equals(lPriorityLevel)) {
                // Urgent
                //white
                paint.setColor(Color.WHITE);
            } else if ("P".equals(lPriorityLevel)) {
                // This is the only case drawn in black, and it applies only when the status is
                // neither "CP" nor "C".
                paint.setColor(Color.BLACK);
            } else {
                //white
                paint.setColor(Color.WHITE);
            }

        }

        return paint;

    }

}
