/*
 * Manages users' career entries and a tree of career classes. Per-user careers are read from
 * CareerStorage, a cache holding each user's map of career id to Career. Each write goes to
 * CareerDao first; the cached map is then patched and written back, and the change is published on
 * the user message bus. A scheduled task started by init() periodically rebuilds a static map from
 * each career class to its topmost ancestor, and getRootCareerClassId reads that map. Dependencies
 * are injected by setters and must be set before init().
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.user.dao.CareerDao;
import cn.galvevio.api.user.model.Career;
import cn.galvevio.api.user.model.CareerClass;
import cn.galvevio.api.user.model.DbField;
import cn.galvevio.api.user.service.CareerService;
import cn.galvevio.api.user.storage.impl.CareerStorage;
import cn.galvevio.api.user.util.UserEduCareerVisibleFactor;

import com.weibo.api.ExcepFactor;
import com.weibo.api.MblogException;
import com.weibo.weibus.client.WeibusIdcClient;
import com.weibo.weibus.model.WeibusMessage;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CareerServiceImpl implements CareerService{
	
	private CareerDao careerDao;

	/**
	 * Per-user career cache. The write methods check its get result for null and, when it is null,
	 * skip both the cache update and the bus message.
	 */
	private CareerStorage careerStorage;
	
	/**
	 * Bus client that receives a message for each career insert, update or delete that goes
	 * through the cache path.
	 */
	private WeibusIdcClient userMessageClient;
	
	public void setUserMessageClient(WeibusIdcClient userMessageClient) {
		this.userMessageClient = userMessageClient;
	}
	/**
	 * Single thread that runs the class-map rebuild scheduled by init().
	 */
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	/**
	 * Maps a career class id to the id of its topmost ancestor. The rebuild task builds a fresh
	 * map and swaps the reference; it never changes a map it has already published.
	 */
	private static Map<Integer,Integer> tradeRootClassMap = new HashMap<Integer,Integer>();


	public void setCareerStorage(CareerStorage careerStorage) {
		this.careerStorage = careerStorage;
	}

	
	public void setCareerDao(CareerDao careerDao) {
		this.careerDao = careerDao;
	}	
	/**
	 * Call once after careerDao is set. The first run starts at once on the executor thread, and a
	 * failed run logs the error and keeps the previous map.
	 */
	public void init(){
		// rebuild the career class -> root class mapping every 10 minutes
		 executor.scheduleAtFixedRate(new Runnable() {
             public void run() {
            	 try {
            	 Map<Integer,CareerClass> careerClassMap = careerDao.getCareerClasses();
            	 Map<Integer,Integer> tempMap = new HashMap<Integer,Integer>();
            	 for(CareerClass careerClass : careerClassMap.values()){
            		 int id = careerClass.getId();
            		 // rootId starts as the class itself, so a top-level class (pid 0) maps to its
            		 // own id. Example: class 7 with pid 3 and class 3 with pid 0 give 7 -> 3 and
            		 // 3 -> 3.
            		 int rootId = careerClass.getId();
            		 int pid = careerClass.getPid();
            		 // Walks up the parents until pid is 0 or the parent is missing from the map;
            		 // a class whose parent is missing maps to the highest class found. A cycle in
            		 // pid links ends the walk at the first class seen twice.
            		 Set<Integer> seen = new HashSet<Integer>();
            		 while(pid!=0 && careerClassMap.get(pid)!=null && seen.add(pid)){
            			 rootId = pid;
            			 pid = careerClassMap.get(pid).getPid();
            		 }
            		 tempMap.put(id, rootId);
            	 }
            	 // Publishing only the finished map means getRootCareerClassId never reads a
            	 // half-built one.
            	 tradeRootClassMap = tempMap;
            	 } catch (Exception e) {
            		 ApiLogger.error(getClass().getName() + ".run() error; root career class map rebuild failure; " + e);
            	 }
             }
         }, 0, 10, TimeUnit.MINUTES);
	}
	@Override
	public Map<Long, Career> getCareer(long uid) {
		return careerStorage.get(uid);
	}

	@Override
	public Map<Long, Map<Long, Career>> getCareerMulti(long[] uidAry) {
		return careerStorage.getMulti(uidAry);
	}

	@Override
	public boolean addCareer(Career career) {
		long uid = career.getUid();
		// The cached map is read before the insert. If the user has no cached map, the database
		// row is still written, but nothing is cached or published and the method returns false.
		Map<Long, Career>  careerMap = careerStorage.get(uid);
		//write to db		
		boolean result2db = careerDao.addCareer(career);
		if(result2db){
		//write to cache
		if(careerMap != null){
			sendUserCareer2Weibus("userCareer", "insert", career);
			// The cached map is keyed by the career's own id, so an id already present is
			// overwritten.
			careerMap.put(career.getId(), career);
			// The result reported is the cache write, not the database insert.
			return careerStorage.add(uid, careerMap);			
			}
		}else{
			ApiLogger.error(getClass().getName() + 
					".addCareer error; careerDao.addCareer failure; uid:" + uid);
		}
		return false;
	}

	@Override
	public boolean updateCareer(Career updateCar) {
		long careerId = updateCar.getId();
		long uid = updateCar.getUid();
		
		Map<Long, Career> careerMap = careerStorage.get(uid);
		Career oldCar = careerMap == null ? null : careerMap.get(careerId);
		// When the career is not cached, the update object itself becomes oldCar so the setters
		// below have a target. After the database write the method then returns false without
		// touching the cache or the bus.
		boolean cached = oldCar != null;
		if (!cached) {
			oldCar = updateCar;
		}
		
		//write to db		
		Map<DbField, Object> paramMap = new HashMap<DbField, Object>();
		// A value of -1 (ints) or null (strings) means "unchanged". Only changed fields enter
		// paramMap and are copied onto the cached career, so the other cached values survive.
		// Example: city 5 with every other field -1 or null updates only the city column.
		int city = updateCar.getCity();
        if (city != -1) {
        	paramMap.put(Career.DB_FIELD_CITY, city);
        	oldCar.setCity(city);
        }
        String company = updateCar.getCompany();
        if (company != null) {
        	paramMap.put(Career.DB_FIELD_COMPANY, company);
        	oldCar.setCompany(company);
        }
        String department = updateCar.getDepartment();
        if (department != null) {
        	paramMap.put(Career.DB_FIELD_DEPARTMENT, department);
        	oldCar.setDepartment(department);
        }
        int end = updateCar.getEndYear();
        if (end != -1) {
        	paramMap.put(Career.DB_FIELD_END_YEAR, end);
        	oldCar.setEndYear(end);
        }
        int province = updateCar.getProvince();
        if (province != -1) {
        	paramMap.put(Career.DB_FIELD_PROVINCE, province);
        	oldCar.setProvince(province);
        }
        int start = updateCar.getBeginYear();
        if (start != -1) {
        	paramMap.put(Career.DB_FIELD_BEGIN_YEAR, start);
        	oldCar.setBeginYear(start);
        }
        int visible = updateCar.getVisible();
        if (visible != -1) {
        	// The database receives visibility converted by apiToI, while the cached Career keeps
        	// the API value.
        	paramMap.put(Career.DB_FIELD_VISIBLE, UserEduCareerVisibleFactor.CareerVisible.apiToI(visible));
        	oldCar.setVisible(visible);
        }
		// paramMap may be empty when no field changed, and it is still passed to the DAO.
		boolean result2db = careerDao.updateCareer(careerId, uid, paramMap);
		//write to cache
				if(result2db){
					if(!cached){
						return false;
					}
					sendUserCareer2Weibus("userCareer", "update", oldCar);
					// careerMap already holds oldCar, which was modified in place, so writing the
					// map back stores the update.
					return careerStorage.add(uid, careerMap);			
			}else{
				ApiLogger.error(getClass().getName() + 
						".updateCareer() error; careerDao.updateCareer() failure; careerId:" + careerId + "; uid:" + uid);
			}
		return false;
	}

	@Override
	public boolean delCareer(long careerId, long uid) {
		// The cached map is read before the delete. If the database delete succeeds but nothing is
		// cached, the method returns false.
		Map<Long, Career> careerMap = careerStorage.get(uid);
		//write to db		
		boolean result2db = careerDao.delCareer(careerId, uid);
		//write to cache
		if(result2db){
			if(careerMap != null){
				// The message describes the career as it was cached before its removal from the
				// map.
				sendUserCareer2Weibus("userCareer", "delete", careerMap.get(careerId));
				careerMap.remove(careerId);
				return careerStorage.add(uid, careerMap);			
				}
			}else{
				ApiLogger.error(getClass().getName() + 
						".delCareer() error; careerDao.delCareer() failure; careerId:" + careerId + "; uid:" + uid);
			}
		return false;
	}

	@Override
	public boolean isExistCareer(long careerId, long uid) {
		Map<Long, Career> careerMap = careerStorage.get(uid);
		// Existence is answered from the cache only, so a user with no cached map reports false.
		return careerMap != null && careerMap.containsKey(careerId);
	}

	@Override
	public boolean delCareerMultiByUids(long[] uidAry) {
		boolean result2db = careerDao.delCareerMulti(uidAry);
		//write to cache
		if(result2db){
			// Each uid gets an empty TreeMap cached, so later reads return no careers. The method
			// reports true if at least one cache write succeeded. Example: three uids with one
			// failed write give true; three failures give false. An empty uid array gives false,
			// since 0 equals 0.
			int failCounter = 0;
			for(int i=0; i<uidAry.length; i++){
				long uid = uidAry[i];
				Map<Long,Career> emptyMap = new TreeMap<Long, Career>();
				boolean result2cache = careerStorage.add(uid, emptyMap);
				if(!result2cache){
					failCounter++;
					ApiLogger.error(getClass().getName() + 
							".delCareerMultiByUids() error; careerStorage.add() failure; uid:" + uid);
				}
			}
			if(failCounter==uidAry.length){
				return false;
				}else{
					return true;
				}
			}else{
				ApiLogger.error(getClass().getName() + 
						".delCareerMultiByUids() error; careerDao.delCareerMulti() failure; uids:" + Arrays.toString(uidAry));
			}
		return false;
	}
	
	@Override
	public int getRootCareerClassId(int careerId) {
		Integer rootId = tradeRootClassMap.get(careerId);
		// Unknown ids, and any id looked up before the first rebuild finishes, return 0.
		return rootId==null?0:rootId;
	}
	@Override
	public boolean addCareerClass(int id, int pid, String className) {
		// id must be positive and pid zero or more; pid 0 creates a top-level class.
		if(id<=0 || pid<0 || className==null || "".equals(className)){
			throw new MblogException(ExcepFactor.E_PARAM_ERROR);		
		}
		if(careerDao.getCareerClass(id)!=null){
			throw new MblogException(ExcepFactor.E_INPUT_SAFE_MINUS1,"career class id exists");		
		}
		// A non-zero parent must already exist, so a new class can only attach under a known
		// class.
		if(pid!=0 && careerDao.getCareerClass(pid)==null){
			throw new MblogException(ExcepFactor.E_INPUT_SAFE_MINUS1,"career class pid not exists");		
		}
		CareerClass careerClass = new CareerClass();
		careerClass.setId(id);
		careerClass.setPid(pid);
		careerClass.setClassName(className);
		careerClass.setStatus(1);
		// Creation time is stored in whole seconds since the epoch.
		careerClass.setCreateTime((int)(System.currentTimeMillis()/1000));
		
		return careerDao.addCareerClass(careerClass);
	}
	@Override
	public boolean updateCareerClass(int id, int pid, String className) {
		if(id<=0){
			throw new MblogException(ExcepFactor.E_PARAM_ERROR);		
		}
		CareerClass careerClass = careerDao.getCareerClass(id);
		if(careerClass==null){
			throw new MblogException(ExcepFactor.E_INPUT_SAFE_MINUS1,"career class id not exists");	
		}
		// Only a positive pid replaces the parent, so this method cannot move a class back to the
		// top level. A null or empty name leaves the name as it is.
		if(pid>0){
			careerClass.setPid(pid);
		}
		if(className!=null && !"".equals(className)){
			careerClass.setClassName(className);
		}
		return careerDao.updateCareerClass(careerClass);
	}
	@Override
	public boolean delCareerClass(int id) {
		// A class that has any child is not deleted and false is returned; its children must be
		// removed first.
		List<CareerClass> list  = careerDao.getSubCareerClass(id);
		if(list!=null && !list.isEmpty()){
			return false;
		}
		return careerDao.delCareerClass(id);
	}
	private void sendUserCareer2Weibus(String type,String event, Career career){
		JsonBuilder jsonMessage = new JsonBuilder();
		// The payload names differ from the model: company goes under name, department under
		// remark, and the years under begintime and endtime.
		jsonMessage.append("id", career.getId());
		jsonMessage.append("uid", career.getUid());
		jsonMessage.append("province", career.getProvince());
		jsonMessage.append("name", career.getCompany());
		jsonMessage.append("begintime", career.getBeginYear());
		jsonMessage.append("endtime", career.getEndYear());
		jsonMessage.append("remark", career.getDepartment());		
		jsonMessage.append("ptivacy", career.getVisible());	
		WeibusMessage message = new WeibusMessage();
		message.setType(type);
		message.setEvent(event);
		message.setCtime(new Date().getTime());
		message.setData(jsonMessage.flip().toString());
		// A send failure is logged at info level and swallowed, so the caller's database and cache
		// result is unaffected.
		try{
			userMessageClient.set("usercareer", message);
			ApiLogger.debug("weibusschoolmsg is set success"+message.toJson());
		}catch (Exception e) {
			ApiLogger.info(String.format("weibusschoolmsg is failure %s", message.toJson()));
		} 		
	}
}
