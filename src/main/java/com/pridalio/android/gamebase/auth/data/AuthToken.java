/*
 * Holds a login answer in the private nested Token, Member and AuthMapping types, which have no
 * setters, so callers read it only through the getters here. Each getter returns null, or an empty
 * list, when the enclosing part is absent. After creation only the member's mapping list changes,
 * through removeAuthMapping, along with the settable temporary-withdrawal state.
 */
package com.pridalio.android.gamebase.auth.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The gateway's answer to a login: the Gamebase token, the member with its IdP mappings, and the
 * member's ban and temporary-withdrawal state.
 */
public class AuthToken extends ValueObject {

    private Token token;
    private Member member;
    private BanInfo ban;
    private TemporaryWithdrawalInfo temporaryWithdrawal;

    private static final class Token {
        private String sourceIdPCode;
        private String accessToken;
        private String subCode;
        private String thirdIdPCode;
        private Map<String, Object> extraParams;
    }

    private static final class Member {
        private String userId;
        private String appId;
        private String valid;
        private List<AuthMapping> authList;
    }

    private static final class AuthMapping {
        private String userId;
        private String idPCode;
        private String authKey;
    }

    @Nullable
    public String getUserId() {
        return member == null ? null : member.userId;
    }

    @Nullable
    public String getAccessToken() {
        return token == null ? null : token.accessToken;
    }

    @Nullable
    public String getThirdIdPCode() {
        return token == null ? null : token.thirdIdPCode;
    }

    /**
     * The IdP codes mapped to the member, in the order the server lists them.
     */
    public List<String> getAuthMappingList() {
        // A new list is built on each call, so changing it does not touch the member's mappings.
        // With no member or no list it stays empty.
        List<String> idPCodes = new ArrayList<>();
        if (member == null || member.authList == null) {
            return idPCodes;
        }
        for (AuthMapping mapping : member.authList) {
            idPCodes.add(mapping.idPCode);
        }
        return idPCodes;
    }

    /**
     * Drops the mapping of the given IdP from the member's list.
     */
    public void removeAuthMapping(String idPCode) {
        if (member == null || member.authList == null) {
            return;
        }
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        // Every mapping with the code is dropped, e.g. the codes [a, b, a] minus a leave [b].
        for (int i = member.authList.size() - 1; i >= 0; i--) {
            if (idPCode.equals(member.authList.get(i).idPCode)) {
                member.authList.remove(i);
            }
        }
    }

    @Nullable
    public BanInfo getBanInfo() {
        return ban;
    }

    @Nullable
    public TemporaryWithdrawalInfo getTemporaryWithdrawalInfo() {
        return temporaryWithdrawal;
    }

    public void setTemporaryWithdrawalInfo(@Nullable TemporaryWithdrawalInfo temporaryWithdrawalInfo) {
        this.temporaryWithdrawal = temporaryWithdrawalInfo;
    }
}
