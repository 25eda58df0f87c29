package ish.view;

public class ViewUtils  {
}
