/*
 * Holds one entry of a city list, with its name bound to the JSON key "name" and null when that
 * key is absent.
 */
package mirino.weather24;

import com.fasterxml.jackson.annotation.JsonProperty;

/*
    List of cities:
    {URL}/cities/{locale}
*/

public class WeatherLocation
{
    public void setName( String value )
    {
        _name = value;
    }

    public String getName()
    {
        return _name;
    }

    @JsonProperty("name")
    private String _name;
}
