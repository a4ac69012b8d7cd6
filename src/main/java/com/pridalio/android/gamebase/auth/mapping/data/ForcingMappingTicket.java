package com.pridalio.android.gamebase.auth.mapping.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Handed out (as the JSON extra "forcingMappingTicket" of the error) when a mapping fails because
 * the IdP account already belongs to another member. It lets the game map that IdP account by force
 * (forcingMappingKey) or log in to the other member (idPCode and its Gamebase accessToken).
 */
public class ForcingMappingTicket extends ValueObject {
    public String idPCode;
    public String forcingMappingKey;
    public String accessToken;
}
