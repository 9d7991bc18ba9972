package com.fenvovex.helper;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores Serializable objects in app-private files using Java serialization.
 */
public class SerializableManager{

    public static <T extends Serializable> void saveSerializable(Context context, T objectToSave, String fileName){
        // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that name. Both
        // streams are closed, in reverse order, also when a write fails.
        try(FileOutputStream fileOutputStream= context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream= new ObjectOutputStream(fileOutputStream)){
            objectOutputStream.writeObject(objectToSave);
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the file is missing, unreadable, or names an unknown class. A wrong T fails
     * with ClassCastException at the caller.
     */
    public static <T extends Serializable> T readSerializable(Context context, String fileName){
        T objectToGet= null;
        // Both streams are closed, also when the header or the object cannot be read.
        try(FileInputStream fileInputStream= context.openFileInput(fileName);
            ObjectInputStream objectInputStream= new ObjectInputStream(fileInputStream)){

            objectToGet=(T)objectInputStream.readObject();

        }catch(IOException|ClassNotFoundException e){
            e.printStackTrace();
        }

        return objectToGet;
    }

    public static void removeSerializable(Context context, String fileName){
        // A missing file is not an error; the boolean result is ignored.
        context.deleteFile(fileName);
    }
}
