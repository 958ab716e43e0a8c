/*
 * Answers yes/no permission questions for the UI. Add rights and the split display come from flags
 * on the user currently logged in through the connection manager. Edit, upload and delete rights
 * come from flags carried on the Rental, Landlord or Photo object itself. User-level checks return
 * false when nobody is logged in, and object checks return false for a null object.
 */
package com.rentenex.yougotlistings.manager;

import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.data.Lead;
import com.rentenex.yougotlistings.data.Photo;
import com.rentenex.yougotlistings.data.Rental;

public class PermissionManager
{
  public static boolean showIsSplit()
  {
    // Short-circuiting means getLoggedUser is only read once login is confirmed.
    return ConnectionManager.getInstance(null).isLoggedIn() && ConnectionManager.getInstance(null).getLoggedUser().showIsSplit;
  }

  /******************************* Add ***************************************************/
  public static boolean canAdd(Class<?> classname_class)
  {
    // Only Rental, Lead and Landlord can ever be added; any other class, including null, yields
    // false. The match is by exact class, so a subclass also yields false. For the three known
    // classes, the login check runs first so getLoggedUser is not read while logged out.
    boolean retVal = true;
    if (classname_class == Rental.class){
      if (!ConnectionManager.getInstance(null).isLoggedIn() || !ConnectionManager.getInstance(null).getLoggedUser().canAddRental)
      {
        retVal = false;
      }
    }
    else
    {
      if (classname_class == Lead.class){
        if (!ConnectionManager.getInstance(null).isLoggedIn() || !ConnectionManager.getInstance(null).getLoggedUser().canAddLead)
        {
          retVal = false;
        }
      }
      else
      {
        if (classname_class == Landlord.class){
          if (!ConnectionManager.getInstance(null).isLoggedIn() || !ConnectionManager.getInstance(null).getLoggedUser().canAddLandlord)
          {
            retVal = false;
          }
        }
        else
        {
          retVal = false;
        }
      }
    }

    return retVal;
  }

  
  /******************************* Apartment ***************************************************/
  public static boolean canEdit(Rental rental)
  {
    // The overload is chosen by the argument's static type; a null rental counts as not editable.
    boolean retVal = true;
    if (rental == null || !rental.canEdit)
    {
      retVal = false;
    }
    return retVal;
  }
 
  public static boolean canUploadPhoto(Rental rental)
  {
    // Reads the upload flag that came with the rental; null means no upload.
    boolean retVal = true;
    if (rental == null || !rental.canUploadPhoto)
    {
      retVal = false;
    }
    return retVal;
  }
  
  public static boolean canDelete(Rental rental)
  {
    // A null rental cannot be deleted; otherwise its own delete flag decides.
    boolean retVal = true;
    if (rental == null || !rental.canDelete)
    {
      retVal = false;
    }
    return retVal;
  }
  /******************************* Landlord ***************************************************/
  public static boolean canEdit(Landlord landlord)
  {
    boolean retVal = true;
    // Same rule as for rentals: null or a cleared flag means no edit.
    if (landlord == null || !landlord.canEdit) 
    {
      retVal = false;
    }
    return retVal;
  }
  
  public static boolean canDelete(Landlord landlord)
  {
    boolean retVal = true;
    if (landlord == null || !landlord.canDelete)
    {
      retVal = false;
    }
    return retVal;
  }
  
  /******************************* Photo ***************************************************/
  public static boolean canDelete(Photo photo)
  {
    boolean retVal = true;
    // A null photo, or one whose delete flag is cleared, cannot be deleted.
    if (photo == null || !photo.canDelete)
    {
      retVal = false;
    }
    return retVal;
  }
}
