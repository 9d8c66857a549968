/*
 * Converts Favorite objects to and from the FavorWrap.Favor protobuf message, either as a builder
 * or as serialized bytes. Only uid, statusId and time are mapped both ways; the status is written
 * out as JSON text but not read back, and parse failures are logged and turned into null.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.FavorWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Date;

/**
 * Favor PB model的转换Util。
 * 
 */
public class FavoritePBUtil {

    public static byte[] toPB(Favorite fav) {
        return toPbObject(fav).build().toByteArray();
    }

    public static FavorWrap.Favor.Builder toPbObject(Favorite fav) {
        FavorWrap.Favor.Builder b = FavorWrap.Favor.newBuilder();
        // A null favorite gives an empty builder rather than null, so toPB still returns bytes.
        if (fav != null) {
            b.setUid(fav.getUid());
            if (fav.getTime() != null) {
                b.setCreatedAt(fav.getTime().getTime());
            }
            b.setSourceId(fav.getStatusId());
            if (fav.getStatus() != null) {
                b.setText(fav.getStatus().toJsonV4(true, true));
            }
        }

        return b;
    }

    public static Favorite parseFromPB(byte[] bytes) {
        if (bytes != null) {
            try {
                FavorWrap.Favor fav = FavorWrap.Favor.parseFrom(bytes);
                return toObject(fav);
            } catch (InvalidProtocolBufferException e) {
                // 异常转换，隐藏PB实现
                ApiLogger.warn("unexpected protobuf msg: ", e);
                return null;
            }
        }
        return null;
    }

    public static Favorite toObject(FavorWrap.Favor fav) {
        if (fav != null) {
            Favorite favorite = new Favorite();
            favorite.setUid(fav.getUid());
            favorite.setStatusId(fav.getSourceId());
            // The time is always set; an unset createdAt reads as the protobuf default of 0,
            // giving the epoch.
            favorite.setTime(new Date(fav.getCreatedAt()));
            return favorite;
        }

        return null;
    }
}
