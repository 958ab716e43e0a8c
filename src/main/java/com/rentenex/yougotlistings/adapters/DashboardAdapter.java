/*
 * Declares DashboardAdapter, an empty class with no declared fields or methods.
 */
package com.rentenex.yougotlistings.adapters;

public class DashboardAdapter
{
}
