/*
 * Answers permission questions for the UI. The rights to add a type and the split flag come from
 * the logged-in user held by ConnectionManager, while edit, delete and upload rights come from
 * flags on each Rental, Landlord or Photo object. Every check returns false for a null object or,
 * for user-based checks, when nobody is logged in.
 */
package com.rentenex.yougotlistings.managers;

import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.data.Lead;
import com.rentenex.yougotlistings.data.Photo;
import com.rentenex.yougotlistings.data.Rental;

public class PermissionManager {
	 
	
	
	/**
	 * The login check comes first, so getLoggedUser is only read while someone is logged in.
	 */
	public static boolean showIsSplit(){
		return ConnectionManager.getInstance(null).isLoggedIn() && ConnectionManager.getInstance(null).getLoggedUser().showIsSplit;
	}
	 

	/**
	 * Compares exact class objects, so subclasses and any other type give false.
	 */
	public static boolean canAdd(Class<?> classname_class) {
		boolean result = false;
		
		if (classname_class == Rental.class)
			result = ConnectionManager.getInstance(null).isLoggedIn() && ConnectionManager.getInstance(null).getLoggedUser().canAddRental;
		else if (classname_class == Lead.class)
			result = ConnectionManager.getInstance(null).isLoggedIn() && ConnectionManager.getInstance(null).getLoggedUser().canAddLead;
		else if (classname_class == Landlord.class)
			result = ConnectionManager.getInstance(null).isLoggedIn() && ConnectionManager.getInstance(null).getLoggedUser().canAddLandlord;
				
		return result;
	}
	
	public static boolean canEdit(Rental rental){
		return rental != null && rental.canEdit;
	}
	
	public static boolean canUploadPhoto(Rental rental){
		return rental != null && rental.canUploadPhoto;
	}
	
	public static boolean canDelete(Rental rental){
		return rental != null && rental.canDelete;
	}
	
	public static boolean canEdit(Landlord landlord){
		return landlord != null && landlord.canEdit;
	}
	
	
	public static boolean canDelete(Landlord landlord){
		return landlord != null && landlord.canDelete;
	}
	
	public static boolean canDelete(Photo photo){
		return photo != null && photo.canDelete;
	}
	
	
}
