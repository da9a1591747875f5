package nortarel.android;

/*
 * No hay ningún metodo o variable
 */
public class NavigationMap{

}
