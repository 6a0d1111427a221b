/*
 * Holds one custom registration field read from a map of settings, and writes and reads itself
 * through Java serialization in a fixed field order. parse fills the fields from map keys.
 * readObject and writeObject must list the same fields in the same order. The is* methods classify
 * the field for display by matching its name or type case-insensitively, and a null name or type
 * makes those checks false.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import com.syledor.tools.json.MapConfigReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class CustomRegisterField implements Serializable {

    private static final long serialVersionUID = 3943869052456254272L;
    public String name;
    public String description;
    public String key;
    public String type;
    public String options;
    public String format;
    public String defaultValue;
    public boolean require;
    public String value;
    /**
     * Not set by parse; kept across serialization, between defaultValue and isBirthday.
     */
    public String prefetchValue = "";

    /**
     * Filled from the "is_birthday" key; isBirthday() also returns true when the name is
     * "Birthday" in any case.
     */
    private boolean isBirthday = false;

    /**
     * A null map returns a field whose strings are all null except prefetchValue, which stays
     * empty. Otherwise each missing string key becomes "" and each missing boolean takes
     * MapConfigReader.defaultBoolean. Note that the map key "default" fills defaultValue.
     */
    public static CustomRegisterField parse(HashMap field) {
        CustomRegisterField customRegisterField = new CustomRegisterField();
        if (field == null)
            return customRegisterField;
        MapConfigReader mapConfigReader = new MapConfigReader(field);
        customRegisterField.name = mapConfigReader.getString("name", "");
        customRegisterField.description = mapConfigReader.getString(
                "description", "");
        customRegisterField.key = mapConfigReader.getString("key", "");
        customRegisterField.type = mapConfigReader.getString("type", "");
        customRegisterField.options = mapConfigReader.getString("options", "");
        customRegisterField.format = mapConfigReader.getString("format", "");
        customRegisterField.defaultValue = mapConfigReader.getString("default",
                "");
        customRegisterField.isBirthday = mapConfigReader.getBoolean(
                "is_birthday", MapConfigReader.defaultBoolean);
        customRegisterField.value = mapConfigReader.getString("value", "");
        customRegisterField.require = mapConfigReader.getBoolean("require",
                MapConfigReader.defaultBoolean);
        return customRegisterField;
    }

    /**
     * Reads in the exact order writeObject writes. Any failure is swallowed, and since field
     * initializers don't run on deserialization, every field after the failing read stays null or
     * false, prefetchValue included.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        try {
            name = (String) in.readObject();
            description = (String) in.readObject();
            key = (String) in.readObject();
            type = (String) in.readObject();
            options = (String) in.readObject();
            format = (String) in.readObject();
            defaultValue = (String) in.readObject();
            prefetchValue = (String) in.readObject();
            // The Boolean cast matches the autoboxed boolean written by writeObject; a null here
            // throws on unboxing, which ends reading.
            isBirthday = (Boolean) in.readObject();
            // A failure reading value alone is swallowed, and reading goes on to require.
            try{
                value = (String) in.readObject();
            } catch (Exception e){}
            require = (Boolean) in.readObject();
        } catch (Exception e) {
        }
    }

    /**
     * IOExceptions reach the caller; any other exception is dropped, which ends the write early
     * without reporting an error.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            out.writeObject(name);
            out.writeObject(description);
            out.writeObject(key);
            out.writeObject(type);
            out.writeObject(options);
            out.writeObject(format);
            out.writeObject(defaultValue);
            out.writeObject(prefetchValue);
            out.writeObject(isBirthday);
            try{
                out.writeObject(value);
            } catch (IOException e){
                throw e;
            } catch (Exception e){}
            out.writeObject(require);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
        }
    }

    public boolean isBirthday(){
        if (name != null && name.equalsIgnoreCase("Birthday")) {
            return true;
        }
        if (isBirthday)
            return true;
        return false;
    }
    
    /**
     * True only for type "cbox". Like the other type checks it compares the whole string, so
     * "CBOX" matches but "checkbox" does not.
     */
    public boolean isCheckBoxType(){
        if (type != null && type.equalsIgnoreCase("cbox"))
            return true;
        return false;
    }
    
    public boolean isCountry(){
        if (name != null && name.equalsIgnoreCase("Country"))
            return true;
        return false;
    }

    public boolean isDropType(){
        if (type != null && type.equalsIgnoreCase("drop"))
            return true;
        return false;
    }

    public boolean isGender(){
        if (name != null && name.equalsIgnoreCase("gender"))
            return true;
        return false;
    }
    
    public boolean isInputType(){
        if (type != null && type.equalsIgnoreCase("input"))
            return true;
        return false;
    }
    
    public boolean isLocation(){
        if (name != null && name.equalsIgnoreCase("location"))
            return true;
        return false;
    }
    
    public boolean isRadioType(){
        if (type != null && type.equalsIgnoreCase("radio"))
            return true;
        return false;
    }

    public boolean isTextAreaType(){
        if (type != null && type.equalsIgnoreCase("textarea"))
            return true;
        return false;
    }
}
