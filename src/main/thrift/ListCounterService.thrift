// list未读计数服务（cn.galvevio.api.data.server.ListCounterServiceServer）的接口；
// Java代码 cn.galvevio.api.data.service.thrift.ListCounterServiceDelegate 按此IDL写成并检入（libthrift 0.9）
namespace java cn.galvevio.api.data.service.thrift

service ListCounterServiceDelegate {
	void incr(1: i64 userId),
	i32 get(1: i64 userId),
	map<i64, i32> getOne(1: i64 userId, 2: list<i64> attentions),
	void reset(1: i64 userId, 2: list<i64> attentions),
	void resetOne(1: i64 userId, 2: i64 attention),
	string stats()
}
