package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One market quote. Movement is an enum, while MovementDescription holds display text for it.
 */
public class StockTickerItem {

    // Summary:
    //     Gets or sets the description.
    @JsonProperty("Description")
    private String _Description;
    public void setDescription(String value){
        _Description = value;
    }
    public String getDescription(){
        return _Description;
    }

    // Summary:
    //     Gets or sets the movement.
    @JsonProperty("Movement")
    private TickerMovementType _Movement;
    public void setMovement(TickerMovementType value){
        _Movement = value;
    }
    public TickerMovementType getMovement(){
        return _Movement;
    }

    // Summary:
    //     Gets or sets the movement description.
    @JsonProperty("MovementDescription")
    private String _MovementDescription;
    public void setMovementDescription(String value){
        _MovementDescription = value;
    }
    public String getMovementDescription(){
        return _MovementDescription;
    }

    // Summary:
    //     Gets or sets the type of ticker item (Index?, Currency, Commodity etc.).
    @JsonProperty("Type")
    private String _Type;
    public void setType(String value){
        _Type = value;
    }
    public String getType(){
        return _Type;
    }

    // Summary:
    //     Gets or sets the ticker.
    @JsonProperty("Ticker")
    private String _Ticker;
    public void setTicker(String value){
        _Ticker = value;
    }
    public String getTicker(){
        return _Ticker;
    }

    // Summary:
    //     Gets or sets the price.
    @JsonProperty("Price")
    private Double _Price;
    public void setPrice(Double value){
        _Price = value;
    }
    public Double getPrice(){
        return _Price;
    }
}
