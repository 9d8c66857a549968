/*
 * Exposes ContentSliceStorageService through the RPC interface by passing each call and its
 * arguments straight to the injected delegate and returning its result unchanged. The delegate
 * arrives through setContentSliceStorageService and must be set before any call, or every method
 * throws NullPointerException. saveOnlyCache on the delegate cannot be reached from here, because
 * the RPC interface does not declare it.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.model.LongTextContent;
import cn.galvevio.api.data.service.ContentSliceStorageRPCService;
import cn.galvevio.api.data.service.ContentSliceStorageService;

import java.util.Map;

public class ContentSliceStorageRPCServiceImpl implements ContentSliceStorageRPCService {

    /**
     * The single delegate that does all the storage work; this class holds no other state.
     */
    private ContentSliceStorageService contentSliceStorageService;

    @Override
    public boolean saveContent(long mid, String content) {
        return contentSliceStorageService.saveContent(mid, content);
    }

    @Override
    public boolean saveContentWithAnsyncMC(long mid, String content) {
        return contentSliceStorageService.saveContentWithAnsyncMC(mid, content);
    }

    @Override
    public boolean saveContentOnlyDB(long mid, String content){
        return contentSliceStorageService.saveContentOnlyDB(mid, content);
    }

    @Override
    public boolean deleteContent(long mid) {
        return contentSliceStorageService.deleteContent(mid);
    }

    @Override
    public boolean deleteContentFromCache(long mid){
        return contentSliceStorageService.deleteContentFromCache(mid);
    }

    @Override
    public boolean updateContent(long mid, String content) {
        return contentSliceStorageService.updateContent(mid, content);
    }

    @Override
    public LongTextContent getContent(long mid) {
        return contentSliceStorageService.getContent(mid);
    }

    @Override
    public LongTextContent getContentNotSetBack(long mid) {
        return contentSliceStorageService.getContentNotSetBack(mid);
    }

    @Override
    public Map<Long, LongTextContent> getMultiContent(long[] mids) {
        return contentSliceStorageService.getMultiContent(mids);
    }

    @Override
    public LongTextContent getContentOnlyCache(long mid) {
        return contentSliceStorageService.getContentOnlyCache(mid);
    }


    /**
     * The slice number is passed through without any range check here.
     */
    @Override
    public byte[] getOneSliceContent(long mid, int num) {
        return contentSliceStorageService.getOneSliceContent(mid, num);
    }

    public ContentSliceStorageService getContentSliceStorageService() {
        return contentSliceStorageService;
    }

    /**
     * Injection point for the delegate; calling it again switches the target for all later calls.
     */
    public void setContentSliceStorageService(ContentSliceStorageService contentSliceStorageService) {
        this.contentSliceStorageService = contentSliceStorageService;
    }

}
